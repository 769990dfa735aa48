package de.zalsarix.parknow.vending.billing.google;

/**
 * The outcome of an in-app billing operation: a response code (one of the
 * BILLING_RESPONSE_RESULT_* or IABHELPER_* codes of {@link IabHelper}) and a message.
 */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        if (message == null || message.trim().length() == 0)
            mMessage = IabHelper.getResponseDesc(response);
        else
            mMessage = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
    }

    public int getResponse() { return mResponse; }
    public String getMessage() { return mMessage; }
    public boolean isSuccess() { return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK; }
    public boolean isFailure() { return !isSuccess(); }

    @Override
    public String toString() { return "IabResult: " + getMessage(); }
}
