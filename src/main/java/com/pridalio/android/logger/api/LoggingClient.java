/*
 * Sends a LogRequest to the log server: send serializes it into a LogHttpRequest, logs the request
 * and response through LoggingDebugLog, runs it with HttpClient and parses the body into a
 * LogResult. Every failure becomes a LoggingException with code 2 for a non-success response, 9
 * for a JSON error and 1 for an I/O error.
 */
package com.pridalio.android.logger.api;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.pridalio.android.http.HttpClient;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;

class LoggingClient implements LoggingApi {

	private static final String TAG = "LoggingClient";

	@NonNull
	@WorkerThread
	private LogResponse execute(@NonNull LogHttpRequest request) throws IOException {
		return HttpClient.execute(request, LogResponse.class);
	}

	@NonNull
	@WorkerThread
	@Override
	public LogResult send(@NonNull LogRequest request) throws LoggingException {
		try {
			LogHttpRequest httpRequest = new LogHttpRequest(request);
			LoggingDebugLog.log(TAG, "Logging request: " + httpRequest);
			LogResponse response = execute(httpRequest);
			LoggingDebugLog.log(TAG, "Logging response: " + response);

			if (!response.isSuccessful()) {
				// A response with message "Not Found" and code 404 yields "Not Found (404)".
				String message = String.format(
						Locale.getDefault(),
						"%s (%d)",
						response.getMessage(),
						response.getCode());
				throw new LoggingException(2, message);
			}

			return response.toLogResult();

		} catch (JSONException e) {
			throw new LoggingException(9, e.toString(), e);
		} catch (IOException e) {
			throw new LoggingException(1, e.toString(), e);
		}
	}

}
