/*
 * Receives the result of marking notifications read. Success does nothing and failure only prints
 * the message, so login continues either way.
 */
package app.login;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class NotificationReadCallback implements Callback<Response> {
    final LoginRunnable l;

    NotificationReadCallback(LoginRunnable l) {
        this.l = l;
    }

    @Override
    public void success(Response response, Response response2) {

    }

    @Override
    public void failure(RetrofitError retrofitError) {
        System.out.println(">> " + retrofitError.getMessage());

    }
}
