// The HTMX pages' script (AssetManager.htmxBundle). No page of the tree loads it: the properties editor's pages turn their hx-get buttons into plain links.
