// The synchronizer's script (AssetManager.syncBundle). Its pages are plain forms and links; they call no function.
