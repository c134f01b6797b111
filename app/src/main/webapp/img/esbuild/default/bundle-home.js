// The home page's script (AssetManager.homeBundle). The page's server-built HTML calls no function of its own.
