/*
 * Runs a subclass's execute() from run(), so any task can be handed to a thread or executor.
 */
package com.talsavia.pdk.api;

abstract class BaseTask implements Runnable{
	
	abstract void execute();
	
	@Override
	public void run() {
		execute();
	}
}
