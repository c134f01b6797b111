// The script of AssetManager.atBundle. No page of the tree loads it.
