/*
 * Base for every synchronized entity: it carries the two protection flags, which the
 * isDifferentFrom checks in SAgent and SQueue compare, and a descriptor that subclasses override
 * to name the entity.
 */
package ch.garlevan.app.queuemetrics.synchronizer.configuration;

public class SObject { 

	boolean protectedFromDelete = false;

	boolean protectedFromUpdate = false;


	public boolean isProtectedFromDelete() {
		return protectedFromDelete;
	}

	public void setProtectedFromDelete(boolean protectedFromDelete) {
		this.protectedFromDelete = protectedFromDelete;
	}

	public boolean isProtectedFromUpdate() {
		return protectedFromUpdate;
	}

	public void setProtectedFromUpdate(boolean protectedFromUpdate) {
		this.protectedFromUpdate = protectedFromUpdate;
	}
	
	public String getDescriptor() {
		//Overridden by subclasses
		return "";
		
	}
}
