/*
 * Handles incoming GCM intents on the IntentService worker thread: onHandleIntent checks the
 * extras and message type, then routes on the type extra to handleNewMessage or handleNewGame.
 * Both parse the data extra as JSON into a GCMMessage, may download the sender picture with
 * getBitmapFromURL and shrink it by getImageFactor, post a notification and send a local broadcast
 * so a running UI can react. Chat messages and matches get one notification per sender id, while
 * new games share a single fixed id. Every intent ends with completeWakefulIntent.
 */
package com.torrara.android.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;

import com.torrara.android.R;
import com.torrara.android.app.models.GCMMessage;
import com.torrara.android.app.views.FragmentContacts;
import com.torrara.android.app.views.MainActivity_;
import com.torrara.android.storage.Preferences_;
import com.torrara.android.util.Utils;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class GcmIntentService extends IntentService {
	// Notification ID`s
	public static final int NEW_GAME_NOTIFICATION_ID = 2;
	public static final int NEW_MESSAGE_NOTIFICATION_ID = 1;

	// TYPES
	public static final String GCM_TYPE = "GCM_TYPE";
	public static final String NEW_MESSAGE = "NEW_MESSAGE";
	public static final String NEW_GAME = "NEW_GAME";

    public static final String GCM_GAME_ACTION = "com.torrara.android.GCM_NEW_GAME";
    public static final String GCM_MESSAGE_ACTION = "com.torrara.android.GCM_NEW_MESSAGE";

	/**
	 * Compared with the type extra through String.equals, which matches by content even though the
	 * constant is declared as Object.
	 */
	private static final Object NEW_MESSAGE_TYPE = "new_message";
	private static final Object NEW_GAME_TYPE = "new_game";

	public static final String MESSAGE = "MESSAGE";
	public static final String GCM_NOTIFICATION_ID = "MESSAGE_HASH_CODE";

	NotificationCompat.Builder builder;
	/**
	 * Fetched again from the system service on every handler call, so no state carries over
	 * between intents.
	 */
	private NotificationManager mNotificationManager;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		// Only real GCM messages with non-empty extras are handled; deleted or send-error types go
		// straight to completion.
		if (extras != null && !extras.isEmpty() && gcm != null
				&& GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
			try {
				// A missing type extra makes getString return null and throw here; like any
				// handler failure, the catch below swallows it.
				if (extras.getString("type").equals(NEW_MESSAGE_TYPE)) {
					handleNewMessage(extras.getString("data"));
				} else if (extras.getString("type").equals(NEW_GAME_TYPE)) {
					handleNewGame(extras.getString("data"));
				}
			} catch (Exception e) {
			}
		}

		// Reached whether or not the dispatch succeeded, because the dispatch's exceptions are
		// caught above.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

    /**
     * Handles new message
     * @param data - String containing json with message info
     */
	private void handleNewMessage(String data) {
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			// Parses the whole data extra; malformed JSON ends in one of the catches below, and no
			// notification appears.
			GCMMessage message = objectMapper.readValue(data, GCMMessage.class);
			Preferences_ preferences = new Preferences_(getApplicationContext());

            // Pushes for a user other than the stored userId are dropped silently; a null
            // receiverId throws a NullPointerException, which only onHandleIntent's catch handles.
            if (message.receiverId.equals(preferences.userId().get())) {

                // Set for any push to this user, before the type check, so types that are neither
                // message nor match still set the flag.
                FragmentContacts.sIsDirty = true;

                // Messages and matches differ only in title and text; both use
                // handleNewChatMessage and the same per-sender notification.
                if (message.isMessage()) {
                    String title = Utils.stringFormat(this
                            .getString(R.string._s_sent_you_a_message),
                            message.username);
                    String text = message.text;
                    handleNewChatMessage(message, title, text);
                } else if (message.isMatch()) {
                    String title = Utils.stringFormat(
                            getString(R.string.you_and_s_matched_),
                            message.username);
                    String text = getString(R.string.tap_to_start_chatting);
                    handleNewChatMessage(message, title, text);
                }
            }
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

    /**
     * Show new Chat message or new Match notification
     * @param message - gcm message model
     * @param title - notification title
     * @param text - notification text
     */
	@SuppressWarnings("deprecation")
	private void handleNewChatMessage(GCMMessage message, String title,
			String text) {
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.ic_notification)
				.setContentTitle(title)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(text))
				.setContentText(text);

		// The large icon is best effort: a failed download leaves bmp null, getWidth throws, the
		// catch swallows it, and the notification is shown without the picture.
		if (message.senderPicture != null) {
			Bitmap bmp = getBitmapFromURL(message.senderPicture);
			try {
				// Example: at density 2.0 the factor is 2/3, so a 300x300 picture becomes 200x200;
				// at density 3.0 the picture keeps its size.
				float factor = getImageFactor(getResources());
				bmp = Bitmap.createScaledBitmap(bmp,
						(int) (bmp.getWidth() * factor),
						(int) (bmp.getHeight() * factor), false);

				if (bmp != null)
					mBuilder.setLargeIcon(bmp);
			} catch (Exception e) {
			}
		} else {
			mBuilder.setSmallIcon(R.drawable.ic_notification);
		}

		Intent resultIntent = new Intent(this, MainActivity_.class);
		resultIntent.putExtra(GCM_TYPE, NEW_MESSAGE);
		// The parsed message travels in the extras, so the activity receives it when the
		// notification is tapped.
		resultIntent.putExtra(MESSAGE, message);
		// One pending intent per sender, as for the notification: a newer push from the same sender
		// updates its extras, and other senders' and the game's stay apart.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(this, Integer.valueOf(message.senderId),
				resultIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		mBuilder.setAutoCancel(true);
		// mId allows you to update the notification later on.
		Integer notificationId = Integer.valueOf(message.senderId);

		// Posting under the sender's id replaces that sender's earlier notification. A non-numeric
		// senderId has already thrown NumberFormatException at the pending intent, which escapes
		// to onHandleIntent's catch before anything is posted.
		mNotificationManager.notify(notificationId, mBuilder.build());
		Intent intent = new Intent(GCM_MESSAGE_ACTION);
		// setPackage limits delivery to this app; receivers get the message and the id needed to
		// find the posted notification.
		intent.setPackage(getPackageName());
		intent.putExtra(GCM_TYPE, NEW_MESSAGE);
		intent.putExtra(MESSAGE, message);
		intent.putExtra(GCM_NOTIFICATION_ID, notificationId);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

    /**
     * Show new game GCM notification
     * @param data - string containing Json with game details
     */
	private void handleNewGame(String data) {
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.ic_notification)
				.setContentTitle(getString(R.string.new_game_))
				.setContentText(getString(R.string.tap_to_play));

		// A null data extra still produces the plain new-game notification, just without a
		// picture.
		if (data != null) {
			try {
				ObjectMapper objectMapper = new ObjectMapper();
				GCMMessage profile = objectMapper.readValue(data, GCMMessage.class);
				if (profile != null && profile.senderPicture != null) {
					Bitmap bmp = getBitmapFromURL(profile.senderPicture);
					float factor = getImageFactor(getResources());
					bmp = Bitmap.createScaledBitmap(bmp,
							(int) (bmp.getWidth() * factor),
							(int) (bmp.getHeight() * factor), false);

					if (bmp != null)
						mBuilder.setLargeIcon(bmp);
				}
			} catch (Exception e) {
				// Parse and download failures are only logged; the notification is still posted
				// below.
				e.printStackTrace();
			}
		}

		Intent resultIntent = new Intent(this, MainActivity_.class);
		// With a fixed request code and notification id, a newer game push replaces the previous
		// game notification; this intent carries no extras.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(this, NEW_GAME_NOTIFICATION_ID,
				resultIntent, PendingIntent.FLAG_ONE_SHOT);
		mBuilder.setContentIntent(resultPendingIntent);
		mBuilder.setAutoCancel(true);
		// mId allows you to update the notification later on.
		mNotificationManager.notify(NEW_GAME_NOTIFICATION_ID, mBuilder.build());
		// Carries only the type extra; unlike the message broadcast, it sets no package and no
		// payload.
		Intent intent = new Intent(GCM_GAME_ACTION);
		intent.putExtra(GCM_TYPE, NEW_GAME);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private float getImageFactor(Resources r) {
		DisplayMetrics metrics = r.getDisplayMetrics();
		// Scales relative to density 3.0, so pictures keep their size on such screens and shrink
		// in proportion on lower-density ones.
		return metrics.density / 3f;
	}

    /**
     * Returns Bitmap from picture url
     * @param src - picture url
     * @return decoded bitmap, or null if loading failed
     */
	private Bitmap getBitmapFromURL(String src) {
		// Returns null on any IOException; decodeStream also yields null when the bytes are not an
		// image, and the callers' catches absorb both cases.
		try {
			Bitmap myBitmap = null;
			URL url = new URL(src);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			myBitmap = BitmapFactory.decodeStream(input);
			input.close();
			connection.disconnect();
			return myBitmap;
		} catch (IOException e) {
		}

		return null;
	}
}
