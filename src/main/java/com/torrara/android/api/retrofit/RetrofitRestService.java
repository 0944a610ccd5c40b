/*
 * Declares the app's HTTP API for Retrofit, which generates an implementation that sends each
 * method as a request to the given path on the configured server. Methods that take a Callback run
 * asynchronously and hand the parsed reply to it. Methods that return a response type block the
 * calling thread, so they belong off the Android main thread. Annotated arguments fill query
 * parameters, form fields, bodies and headers, and replies are converted into the response
 * classes.
 */
package com.torrara.android.api.retrofit;

import com.torrara.android.api.response.ChatResponse;
import com.torrara.android.api.response.ContactsResponse;
import com.torrara.android.api.response.GCMRegisterResponse;
import com.torrara.android.api.response.GameFilterParametersResponse;
import com.torrara.android.api.response.GenericResponse;
import com.torrara.android.api.response.GuessWhoChoiceResponse;
import com.torrara.android.api.response.GuessWhoCountResponse;
import com.torrara.android.api.response.GuessWhoResponse;
import com.torrara.android.api.response.GuessYesNoPoolResponse;
import com.torrara.android.api.response.LoginResponse;
import com.torrara.android.api.response.NewMessagesCountResponse;
import com.torrara.android.api.response.NotificationsResponse;
import com.torrara.android.api.response.PasswordResponse;
import com.torrara.android.api.response.PickupLineResponse;
import com.torrara.android.api.response.ProfileResponse;
import com.torrara.android.api.response.RegisterResponse;
import com.torrara.android.api.response.SendMessageResponse;
import com.torrara.android.api.response.TokenResponse;
import com.torrara.android.api.response.TownSearchResponse;
import com.torrara.android.api.response.UpdateResponse;
import com.torrara.android.api.response.VIPPurchaseResponse;
import com.torrara.android.api.response.ValidateMessageResponse;
import com.torrara.android.app.models.EditField;

import java.util.ArrayList;
import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Query;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedOutput;

public interface RetrofitRestService {

	/**
	 * The login type is fixed in the path, and Retrofit appends fb_token after it, as in
	 * /api/login?type=facebook&fb_token=abc.
	 */
	@GET("/api/login?type=facebook")
	public void loginWithFacebook(@Query("fb_token") String accessToken, Callback<LoginResponse> loginCallback);

	@GET("/api/login?type=autologin")
	public void loginWithToken(@Query("user_id") String userId, @Query("auth_token") String authToken,
			Callback<LoginResponse> loginCallback);

	@GET("/api/login?type=vk")
	public void loginWithVk(@Query("vk_token") String accessToken, @Query("email") String email,
			Callback<LoginResponse> loginCallback);

	/**
	 * Unlike the other login calls, the credentials go in a form-encoded POST body rather than in
	 * the URL.
	 */
	@FormUrlEncoded
	@POST("/api/login?type=plain")
	public void loginWithTorrara(@Field("login") String login, @Field("password") String password,
			Callback<LoginResponse> loginCallback);

	/**
	 * Same path as getProfile, but with no user_id and answered through a callback.
	 */
	@GET("/api/get_profile")
	public void getMyProfile(Callback<ProfileResponse> myProfileCallback);

	@GET("/api/get_profile")
	public ProfileResponse getProfile(@Query("user_id") String userId);

	/**
	 * The map is written as the request body by the configured converter, not as form fields.
	 */
	@POST("/api/create_account")
	public void createAccount(@Body Map<String, String> params, Callback<RegisterResponse> registerCallback);

	/**
	 * The Content-Type header is set per call from the first argument.
	 */
	@POST("/api/cancel_subscription")
	public GenericResponse sendVIPCancel(@Header("Content-Type") String contentType, @Body String body);

	/**
	 * All three contact calls use the same path: plain, with an offset for paging, or with a
	 * search term.
	 */
	@GET("/api/mailbox_get_contacts")
	public ContactsResponse getContacts();

	@GET("/api/mailbox_get_contacts")
	public ContactsResponse getContacts(@Query("offset") int offset);

	@GET("/api/mailbox_get_contacts")
	public ContactsResponse searchContacts(@Query("search") String searchText);

	/**
	 * Takes the app's RestCallback, so failures are at least logged.
	 */
	@GET("/api/mailbox_get_thread")
	public void getChatThread(@Query("contact_id") String contactId, @Query("offset") int offset,
			RestCallback<ChatResponse> chatCallback);

	@GET("/api/get_guesswho")
	public GuessWhoResponse getGuessMe();

	@GET("/api/get_new_messages_count")
	public NewMessagesCountResponse getNewMessagesCount();

	@GET("/api/notifications_get")
	public NotificationsResponse getNotificationSettings();

	/**
	 * Settings are changed with a GET, each flag sent as an int, as in new_games=1&new_messages=0.
	 */
	@GET("/api/notifications_set")
	public NotificationsResponse sendNotificationSettings(@Query("new_games") int isNewGamesAllowed,
			@Query("new_messages") int isNewMessageAllowed);

	@GET("/api/account?action=get_delete_token")
	public TokenResponse getDeleteToken();

	/**
	 * Uses the same path as getDeleteToken, with action=do_delete and a token query parameter.
	 */
	@GET("/api/account?action=do_delete")
	public GenericResponse sendDeleteMyAccount(@Query("token") String token);

	@GET("/api/guessme/get/games_count")
	public GuessWhoCountResponse getGuessMeCount();

	@GET("/api/account_track_open")
	public GenericResponse sendAccountTrackOpen(@Query("user_id") String userId);

	@GET("/api/recovery_password")
	public PasswordResponse getRecoverPassword(@Query("email") String email);

	@GET("/api/pickup_line")
	public PickupLineResponse getPickupLines();

	@GET("/api/connect_accounts")
	public GenericResponse sendConnectAccounts(@Query("token") String token);

	/**
	 * Returns a bare list rather than a response class, so there are no error or login flags to
	 * check.
	 */
	@GET("/api/get_edit_fields")
	public ArrayList<EditField> getEditFields();

	/**
	 * The value is a boxed Integer; a null value leaves the parameter out of the URL.
	 */
	@GET("/api/game_filter_parameters_set")
	public GameFilterParametersResponse sendGameFilterParameters(@Query("type") String type, @Query("value") Integer value);

	@GET("/api/save_gps_coords")
	public GenericResponse sendGpsCoords(@Query("x") String x, @Query("y") String y, @Query("method") String method);

	@GET("/api/search_town")
	public TownSearchResponse getTownSearch(@Query("country_id") String countryId, @Query("town_name") String townName);

	@GET("/api/guessme/set/guess")
	public GenericResponse sendGuessWhoChoice(@Query("game_id") String gameId, @Query("user_id") String userId,
			@Query("picture_id") String pictureId);

	/**
	 * Reuses the guess path with skip_game=1 fixed in the URL, and returns a different response
	 * type than a real guess.
	 */
	@GET("/api/guessme/set/guess?skip_game=1")
	public GuessWhoChoiceResponse sendGuessWhoSkip(@Query("game_id") String gameId);

	@GET("/api/android_register_device")
	public GCMRegisterResponse sendGcmId(@Query("device_id") String gcmId);

	/**
	 * The profile edit and the photo calls below all return UpdateResponse.
	 */
	@POST("/api/edit_profile_save")
	public UpdateResponse updateAccount(@Body Map<String, String> params);

	/**
	 * This path sits outside /api, and the xcode field goes along with the message text.
	 */
	@FormUrlEncoded
	@POST("/mailbox/send")
	public SendMessageResponse sendChatMessage(@Field("user_id") String userId,
			@Field("message_text") String text, @Field("xcode") String xcode);

	/**
	 * Multipart upload: the file is sent as the part named image, and TypedFile supplies its MIME
	 * type and content.
	 */
	@Multipart
	@POST("/api/upload_plain_image")
	public UpdateResponse uploadPhoto(@Part("image") TypedFile picture);

	@GET("/api/upload_fb_image")
	public UpdateResponse uploadFbPhoto(@Query("picture_id") String id, @Query("fb_token") String fbToken);

	@GET("/api/delete_picture")
	public UpdateResponse deletePhoto(@Query("picture_id") String id);

	@GET("/api/block_user")
	public GenericResponse blockUser(@Query("user_id") String id);

	@GET("/api/set_main_picture")
	public UpdateResponse setMainPhoto(@Query("picture_id") String id);

	/**
	 * Posts the map to a script at the server root rather than under /api.
	 */
	@POST("/android_log.php")
	public GenericResponse sendResponseError(@Body Map<String, String> params);

	@GET("/api/guessme_get_pool")
	public GuessYesNoPoolResponse getGuessYesNoPool();

	/**
	 * question_id=1 is fixed in the path, and the three arguments are appended after it.
	 */
	@GET("/api/guessme/set/yes_no?question_id=1")
	public GenericResponse sendYesNoChoice(@Query("user_id") String userId, @Query("picture_id") String pictureId, @Query("action_type") String action);

	/**
	 * Receipt and signature go form-encoded for the server to check; vip_bought in the reply
	 * reports the outcome.
	 */
	@FormUrlEncoded
	@POST("/api/ssl_verify_subscription")
	public VIPPurchaseResponse sendVIPSubscriptionPurchase(@Field("receipt") String data,
			@Field("signature") String signature, @Field("dashboard") String dashboard);

	/**
	 * The contact id travels in the query string, so the body argument carries none of it.
	 */
	@POST("/api/mailbox_thread_delete")
	public GenericResponse deleteConversation(@Query("contact_id") String id, @Body TypedOutput empty);

	@FormUrlEncoded
	@POST("/api/mailbox_validate")
	public ValidateMessageResponse validateChatMessage(@Field("user_id") String userId, @Field("message_text") String text);

	/**
	 * The Boolean is written as text, as in state=true.
	 */
	@FormUrlEncoded
	@POST("/api/set_social")
	public GenericResponse setSocial(@Field("type") String type, @Field("state") Boolean state, @Field("token") String token);

	@POST("/api/report")
	public GenericResponse reportUser(@Body Map<String, String> params);
}
