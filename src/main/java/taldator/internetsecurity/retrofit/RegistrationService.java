/*
 * Declares the Retrofit interface DeviceRegistrar builds: register posts the fields email and
 * android_id, form-encoded, to the relative path register.
 */
package taldator.internetsecurity.retrofit;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The registration server's one call: a form POST of the user's email and the device's id.
 */
interface RegistrationService {

    @FormUrlEncoded
    @POST("register")
    Call<ResponseBody> register(@Field("email") String email, @Field("android_id") String androidId);
}
