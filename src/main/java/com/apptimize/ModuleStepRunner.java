/*
 * Runs a module runner's startup steps in a fixed order, from settings through cleanup, and
 * increments the shared ModuleRunner.runCount when SdkMessage.countRuns is set.
 */
package com.apptimize;

class ModuleStepRunner extends SdkMessage
{
	final ModuleRunner runner;

	ModuleStepRunner(ModuleRunner runner) {
		this.runner = runner;
	}

	@Override
	public void run()
	{
		int runCount = ModuleRunner.runCount;
		runner.loadSettings();
		runner.loadModules();
		runner.startServices();
		runner.registerListeners();
		runner.refreshTests();
		runner.initialize();
		runner.scheduleSync();
		runner.notifyReady();
		runner.flushEvents();
		runner.cleanup();
		if (SdkMessage.countRuns) {
			runCount++;
			ModuleRunner.runCount = runCount;
		}
	}
}
