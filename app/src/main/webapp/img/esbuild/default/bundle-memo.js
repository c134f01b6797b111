// The memo page's script (AssetManager.memoBundle). The page's server-built HTML calls no function of its own.
