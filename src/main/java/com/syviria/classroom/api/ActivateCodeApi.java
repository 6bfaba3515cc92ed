package com.syviria.classroom.api;

import com.syviria.classroom.api.model.AtivateResponseModel;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Course activation by code (path relative to RetrofitClient's base address). The body is the
 * JSON of an ActivateRequestModel; the server checks the code and answers with the course it
 * unlocked for the signed-in user, or with error 800001 (already activated / not allowed),
 * 800003 (wrong code) or 800004 (code expired).
 */
public interface ActivateCodeApi {
    @POST("core/course/activate")
    Observable<AtivateResponseModel> response(@Body String body);
}
