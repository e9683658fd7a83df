package com.facebook;

import android.os.AsyncTask;

/** Stand-in for the Facebook SDK 3: runs a Request off the main thread and calls back on it. */
public class RequestAsyncTask extends AsyncTask<Void, Void, Response> {
	private final Request request;

	public RequestAsyncTask(Request request) {
		this.request = request;
	}

	@Override
	protected Response doInBackground(Void... params) {
		return request.executeAndWait();
	}

	@Override
	protected void onPostExecute(Response response) {
		request.getCallback().onCompleted(response);
	}
}
