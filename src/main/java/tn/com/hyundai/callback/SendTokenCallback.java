/*
 * Reports whether sending a Firebase token to a base URI succeeded, or failed with a Throwable.
 */
package tn.com.hyundai.callback;

public interface SendTokenCallback {
    public void onSuccessSendCallback(String baseURI, String firebaseToken);

    public void onFailureSendCallback(String baseURI, String firebaseToken, Throwable throwable);
}
