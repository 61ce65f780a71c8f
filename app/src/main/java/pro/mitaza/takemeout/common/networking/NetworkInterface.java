/*
 * Declares the Retrofit calls the app makes: GET requests to a Yelp-style business API and
 * form-encoded POSTs to a single backend endpoint, mainandroid. The GET calls cover autocomplete,
 * search by coordinates or by location text (optionally with price), and fetch by full URL. Paths
 * are relative, so each call resolves against the base URL of the Retrofit that created the proxy.
 * A proxy built from YELPRetrofitSingleton's Retrofit sends them to the Yelp base, and one from
 * RetrofitSingleton sends them to the backend. Every method returns an unexecuted Call that the
 * caller runs with execute or enqueue.
 */
package pro.mitaza.takemeout.common.networking;

import pro.mitaza.takemeout.common.networking.model.response.AcceptInvitationModel;
import pro.mitaza.takemeout.common.networking.model.response.AppUserModel;
import pro.mitaza.takemeout.common.networking.model.response.ChatHistoryResponse;
import pro.mitaza.takemeout.common.networking.model.response.ConstantVariablesModel;
import pro.mitaza.takemeout.common.networking.model.response.FilterModel;
import pro.mitaza.takemeout.common.networking.model.response.InvitedUserList;
import pro.mitaza.takemeout.common.networking.model.response.LoginFullDetailModel;
import pro.mitaza.takemeout.common.networking.model.response.LoginModel;
import pro.mitaza.takemeout.common.networking.model.response.MatchedUserList;
import pro.mitaza.takemeout.common.networking.model.response.MessageAndTMOBalanceModel;
import pro.mitaza.takemeout.common.networking.model.response.MessageModel;
import pro.mitaza.takemeout.common.networking.model.response.RawMessageModel;
import pro.mitaza.takemeout.common.networking.model.response.SendInviteModel;
import pro.mitaza.takemeout.common.networking.model.yelp_response.YELPAutoCompleteModel;
import pro.mitaza.takemeout.common.networking.model.yelp_response.YELPBusiness;
import pro.mitaza.takemeout.common.networking.model.yelp_response.YELPSearchResponseModel;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface NetworkInterface {

    /**
     * Doubles are sent in their string form and values are URL-encoded; e.g. ("pizza", 51.5,
     * -0.12) requests autocomplete?text=pizza&latitude=51.5&longitude=-0.12.
     */
    @GET(value = "autocomplete")
    Call<YELPAutoCompleteModel> autoCompleteYelp(@Query(value = "text") String text,
                                                 @Query(value = "latitude") double latitude,
                                                 @Query(value = "longitude") double longitude);

    /**
     * The Java parameter text is sent as the term query. Latitude and longitude are primitives, so
     * they are always present in the URL.
     */
    @GET(value = "businesses/search")
    Call<YELPSearchResponseModel> searchBusinesses(@Query(value = "term") String text,
                                                   @Query(value = "latitude") double latitude,
                                                   @Query(value = "longitude") double longitude,
                                                   @Query(value = "limit") int limit);

    /**
     * Retrofit omits a query parameter whose value is null, so a null price makes this the same
     * request as searchBusinesses.
     */
    @GET(value = "businesses/search")
    Call<YELPSearchResponseModel> searchBusinessesWithPrice(@Query(value = "term") String text,
                                                            @Query(value = "latitude") double latitude,
                                                            @Query(value = "longitude") double longitude,
                                                            @Query(value = "price") String price,
                                                            @Query(value = "limit") int limit);

    /**
     * Uses a free-text location instead of coordinates; a null location is dropped from the query
     * like any null String.
     */
    @GET(value = "businesses/search")
    Call<YELPSearchResponseModel> searchBusinessesByLocation(@Query(value = "term") String text,
                                                             @Query(value = "location") String location,
                                                             @Query(value = "limit") int limit);

    @GET
    Call<YELPBusiness> getBusinessByUrl(@Url String url);

    /**
     * All mainandroid calls share this shape: a POST with a form body of the three fields. Because
     * the path and field names are the same everywhere, which operation the server performs can
     * only come from the field values. The Java method chosen decides only which model Gson parses
     * the reply into. Retrofit leaves out a field whose value is null.
     */
    @FormUrlEncoded
    @POST(value = "mainandroid")
    Call<ConstantVariablesModel> getConstantVariables(@Field(value = "ABCDE") String E1,
                                                      @Field(value = "GHIJK") String E2,
                                                      @Field(value = "LMNOP") String E3);

    /**
     * Combines location text with price; a null price falls back to the request
     * searchBusinessesByLocation sends.
     */
    @GET(value = "businesses/search")
    Call<YELPSearchResponseModel> searchBusinessesByLocationAndPrice(@Query(value = "term") String text,
                                                             @Query(value = "location") String location,
                                                             @Query(value = "price") String price,
                                                             @Query(value = "limit") int limit);

    /**
     * login and loginFullDetail send identical requests for identical arguments and differ only in
     * the response model, LoginModel versus LoginFullDetailModel.
     */
    @FormUrlEncoded
    @POST(value = "mainandroid")
    Call<LoginModel> login(@Field(value = "ABCDE") String E1,
                           @Field(value = "GHIJK") String E2,
                           @Field(value = "LMNOP") String E3);

    @FormUrlEncoded
    @POST(value = "mainandroid")
    Call<LoginFullDetailModel> loginFullDetail(@Field(value = "ABCDE") String E1,
                                               @Field(value = "GHIJK") String E2,
                                               @Field(value = "LMNOP") String E3);

    @FormUrlEncoded
    @POST(value = "mainandroid")
    Call<AppUserModel> getAppUser(@Field(value = "ABCDE") String E1,
                                  @Field(value = "GHIJK") String E2,
                                  @Field(value = "LMNOP") String E3);
    @FormUrlEncoded
    @POST(value = "mainandroid")
    Call<FilterModel> getFilter(@Field(value = "ABCDE") String E1,
                                @Field(value = "GHIJK") String E2,
                                @Field(value = "LMNOP") String E3);
    @FormUrlEncoded
    @POST(value = "mainandroid")
    Call<MatchedUserList> getMatchedUsers(@Field(value = "ABCDE") String E1,
                                          @Field(value = "GHIJK") String E2,
                                          @Field(value = "LMNOP") String E3);
    @FormUrlEncoded
    @POST(value = "mainandroid")
    Call<ChatHistoryResponse> getChatHistory(@Field(value = "ABCDE") String E1,
                                          @Field(value = "GHIJK") String E2,
                                          @Field(value = "LMNOP") String E3);

    /**
     * getMessage, getRawMessage and getMessageAndTmoBalance likewise differ only in the model the
     * reply is parsed into; fields absent from the reply are left at their defaults in the chosen
     * model.
     */
    @FormUrlEncoded
    @POST(value = "mainandroid")
    Call<MessageModel> getMessage(@Field(value = "ABCDE") String E1,
                                  @Field(value = "GHIJK") String E2,
                                  @Field(value = "LMNOP") String E3);

    @FormUrlEncoded
    @POST(value = "mainandroid")
    Call<RawMessageModel> getRawMessage(@Field(value = "ABCDE") String E1,
                                        @Field(value = "GHIJK") String E2,
                                        @Field(value = "LMNOP") String E3);
    @FormUrlEncoded
    @POST(value = "mainandroid")
    Call<MessageAndTMOBalanceModel> getMessageAndTmoBalance(@Field(value = "ABCDE") String E1,
                                                            @Field(value = "GHIJK") String E2,
                                                            @Field(value = "LMNOP") String E3);

    @FormUrlEncoded
    @POST(value = "mainandroid")
    Call<InvitedUserList> getInvitedUsers(@Field(value = "ABCDE") String E1,
                             @Field(value = "GHIJK") String E2,
                             @Field(value = "LMNOP") String E3);

    /**
     * A failed HTTP status does not throw; Retrofit still returns a Response, whose body is null
     * when the status is not successful.
     */
    @FormUrlEncoded
    @POST(value = "mainandroid")
    Call<SendInviteModel> sendInvite(@Field(value = "ABCDE") String E1,
                                            @Field(value = "GHIJK") String E2,
                                            @Field(value = "LMNOP") String E3);
    @FormUrlEncoded
    @POST(value = "mainandroid")
    Call<AcceptInvitationModel> acceptInvitation(@Field(value = "ABCDE") String E1,
                                     @Field(value = "GHIJK") String E2,
                                     @Field(value = "LMNOP") String E3);

}
