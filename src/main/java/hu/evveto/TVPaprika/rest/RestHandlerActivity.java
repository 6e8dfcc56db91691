/*
 * Lets an Activity show or hide a loader and report network errors for requests.
 */
package hu.evveto.TVPaprika.rest;

public interface RestHandlerActivity {
	
	abstract void showLoader();
	abstract void hideLoader();
	abstract void showNetworkError();

}
