/*
 * Sends a device registration to a server: the constructor builds a Retrofit client over the
 * registration_url resource and RegistrationService, and register enqueues a form POST of the
 * email and the ANDROID_ID. The answer arrives on Retrofit's callback and is only logged.
 */
package taldator.internetsecurity.retrofit;

import android.content.Context;
import android.util.Log;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import taldator.internetsecurity.R;

/**
 * Registers this device (the user's email and the ANDROID_ID) with the registration server whose
 * base URL is the string resource "registration_url". The call runs asynchronously.
 */
public class DeviceRegistrar {

    private static final String TAG = DeviceRegistrar.class.getSimpleName();

    private final RegistrationService service;

    public DeviceRegistrar(Context context) {
        // Retrofit requires this base URL to end in "/"; the relative path "register" is resolved
        // against it. No converter is added, so calls can only return ResponseBody.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.registration_url))
                .build();
        service = retrofit.create(RegistrationService.class);
    }

    /**
     * Posts the email and the device id; the outcome is only logged.
     */
    public void register(String email, String androidId) {
        // enqueue returns at once; nothing retries a failure.
        service.register(email, androidId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.i(TAG, "registration answered " + response.code());
                if (response.body() != null) {
                    // The body is never read; closing it releases its connection.
                    response.body().close();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.w(TAG, "registration failed: " + t);
            }
        });
    }
}
