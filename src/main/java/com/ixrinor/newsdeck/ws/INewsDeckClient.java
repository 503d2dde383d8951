/*
 * Declares the web service calls as Retrofit methods. Each one turns its annotated path, query,
 * form fields, parts and headers into one HTTP request and returns an RxJava Observable of the
 * decoded body. Most results come wrapped in ResponseData, and the five calls typed
 * Observable<Void> emit no decoded body. NewsDeckClient creates the implementation and adds the
 * shared headers, token handling and error reporting to every call declared here.
 */
package com.ixrinor.newsdeck.ws;

import com.ixrinor.newsdeck.bo.BookmarkResult;
import com.ixrinor.newsdeck.bo.ResponseData;
import com.ixrinor.newsdeck.bo.realm.Article;
import com.ixrinor.newsdeck.bo.realm.ConfigApp;
import com.ixrinor.newsdeck.bo.realm.Home;
import com.ixrinor.newsdeck.bo.realm.Keyword;
import com.ixrinor.newsdeck.bo.realm.ProfileData;
import com.ixrinor.newsdeck.bo.realm.UserData;
import com.ixrinor.newsdeck.bo.realm.UserOptions;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Retrofit API. Paths are relative to the base URL that NewsDeckClient gives Retrofit.
 */
public interface INewsDeckClient {

    /**
     * Has no leading slash, so each path is appended to the base URL's path rather than replacing
     * it.
     */
    String END_POINT = "api/v2";

    @FormUrlEncoded
    @POST(END_POINT + "/user/authenticate")
    Observable<ResponseData<UserData>> authenticate(@Field("login") String login, @Field("password") String password);

    @FormUrlEncoded
    @POST(END_POINT + "/support")
    Observable<ResponseData> sendSupport(@Field("name") String name, @Field("email") String email, @Field("subject") String subject, @Field("message") String message);

    /**
     * The article id fills the path template, and uniqId goes out as a request header.
     */
    @PATCH(END_POINT + "/article/{articleid}/bookmark")
    Observable<ResponseData<BookmarkResult>> bookmarkArticle(@Header("X-VDM-Uniqid") long uniqId, @Path("articleid") long articleId);

    @GET(END_POINT + "/user/{userid}/profile")
    Observable<ResponseData<ProfileData>> getUserProfile(@Path("userid") long userId);

    @GET(END_POINT + "/user/{userid}/member")
    Observable<ResponseData<ProfileData>> getUserMember(@Path("userid") long userId);

    @GET(END_POINT + "/user/logout")
    Observable<ResponseData> logout();

    @GET(END_POINT + "/home/list")
    Observable<ResponseData<Home>> getHome();

    @GET(END_POINT + "/appconfig")
    Observable<ResponseData<ConfigApp>> getAppConfig();

    @GET(END_POINT + "/keyword")
    Observable<ResponseData<List<Keyword>>> getKeywords();

    @GET(END_POINT + "/user/{userid}/options")
    Observable<ResponseData<UserOptions>> getUserOptions(@Path("userid") long userId);

    /**
     * Paging sends a page number and a page size under the bracketed query names shown.
     */
    @GET(END_POINT + "/user/{userid}/favorites")
    Observable<ResponseData<List<Article>>> getUserFavorites(@Path("userid") long userId,
                                                             @Query("page[number]") int number,
                                                             @Query("page[bypage]") int byPage);

    /**
     * Retrofit repeats a list query once per element, as status[]=1&status[]=2, and leaves out any
     * parameter passed as null, so before, after, orderby and expr can each be left off.
     */
    @GET(END_POINT + "/article/list")
    Observable<ResponseData<List<Article>>> getArticles(@Query("page[number]") int number,
                                                        @Query("page[bypage]") int byPage,
                                                        @Query("status[]") List<Integer> status,
                                                        @Query("keyword[]") List<Long> keywordids,
                                                        @Query("before") String before,
                                                        @Query("after") String after,
                                                        @Query("orderby[m.progress]") String orderby,
                                                        @Query("expr") String expr);

    @GET(END_POINT + "/article/{identifier}")
    Observable<ResponseData<Article>> getArticle(@Path("identifier") long identifier);

    @FormUrlEncoded
    @POST(END_POINT + "/user/resetpassword")
    Observable<ResponseData<String>> resetPassword(@Field("email") String email);

    /**
     * Callers learn only success or failure, since no body is decoded.
     */
    @FormUrlEncoded
    @PUT(END_POINT + "/user/edit/email/{userid}")
    Observable<Void> editUserEmail(@Path("userid") long userId, @Field("email") String email);

    /**
     * Sends the password and its confirmation as two separate form fields.
     */
    @FormUrlEncoded
    @PUT(END_POINT + "/user/edit/password/{userid}")
    Observable<Void> editUserPassword(@Path("userid") long userId, @Field("password") String password,
                                      @Field("confirm_password") String confirmPassword);

    /**
     * Each content type id becomes its own user_content_types_filters[] field.
     */
    @FormUrlEncoded
    @PUT(END_POINT + "/user/{userid}/moreinfos")
    Observable<ResponseData<UserOptions>> editMoreInfosUser(@Path("userid") Long userid, @Field("user_content_types_filters[]") List<Long> contentType);

    @FormUrlEncoded
    @PUT(END_POINT + "/user/{userid}/profile")
    Observable<Void> editUserProfile(@Path("userid") long userid, @Field("birthday") String birthday, @Field("title") String title, @Field("city") String city);

    /**
     * Each part name closes the name quote and appends a filename, giving form-data; name="img_1";
     * filename="img_1", so the part is sent as a file. Retrofit skips a null part, so fewer than
     * three images can be sent.
     */
    @Multipart
    @POST(END_POINT + "/user/{userid}/avatar")
    Observable<Void> updateAvatarUser(@Path("userid") long userId, @Part("img_1\"; filename=\"img_1") RequestBody image1,
                                      @Part("img_2\"; filename=\"img_2") RequestBody image2, @Part("img_3\"; filename=\"img_3") RequestBody image3);

    /**
     * Removes all avatars of the user in one call, with no request body.
     */
    @DELETE(END_POINT + "/user/avatar/{userid}/all")
    Observable<Void> deleteAllAvatarUser(@Path("userid") long userId);

    /**
     * The Java parameter login is sent under the form field name username.
     */
    @FormUrlEncoded
    @POST(END_POINT + "/user")
    Observable<ResponseData<UserData>> createUser(@Field("username") String login,
                                                  @Field("email") String email,
                                                  @Field("password") String password,
                                                  @Field("confirm_password") String confirmPass
    );

    /**
     * The external account id is sent as text here but as a number in twitterConnect.
     */
    @FormUrlEncoded
    @POST(END_POINT + "/user/connect/facebook")
    Observable<ResponseData<UserData>> facebookConnect(@Field("id") String facebookId,
                                                       @Field("name") String name,
                                                       @Field("email") String email);

    @FormUrlEncoded
    @POST(END_POINT + "/user/connect/twitter")
    Observable<ResponseData<UserData>> twitterConnect(@Field("id") long twitterId,
                                                      @Field("name") String login,
                                                      @Field("email") String email);

}
