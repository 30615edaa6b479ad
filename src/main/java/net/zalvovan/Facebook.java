package net.zalvovan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.zalvovan.impl.FacebookImpl;
import net.zalvovan.impl.SessionImpl;

/**
* Query player's Facebook information and invite Facebook friends.
*/
public class Facebook {
	private static final String TAG = "Facebook";

    /**
     * The permissions set by addPermissions().
     */
    public static List<String> facebookPermissions = null;
    /**
     * Describes the Facebook information of the logged in player.
     * It also includes member variables and functions to set/retrieve.
     */
    public static class FacebookProfile {
    	/**
    	 * The two URL fields are filled lazily by the no-argument getters and never recomputed, so
    	 * a setFacebookID after the first read leaves them built from the old ID.
    	 */
    	private String profileImageURL;
    	private String profileThumbnailImageURL;

	    /**
	     * The first %s takes the Facebook ID and the second the size. With ID "1234" and LARGE,
	     * the path segment becomes 1234 and the query value becomes large.
	     */
	    private final String facebookPictureUrl = "https://graph.facebook.com/%s/picture?type=%s";
	    private final String LARGE = "large";
	    private final String SMALL = "small";

	    private String playerID;
	    private String facebookID;
	    private String name;

	    /**
	     * Default constructor
	     */
	    public FacebookProfile() {
	    	// Fields start as empty strings rather than null, so toString prints empty values and
	    	// getProfileImageURL(boolean) returns null for a default profile. The no-argument URL
	    	// getters still build a URL with an empty ID segment.
	    	playerID = new String();
	    	facebookID = new String();
	    	name = new String();
	    }

	    /**
		 * Constructs FacebookProfile.
		 *
		 * @param playerID (in) Player ID
		 * @param facebookID (in) Facebook ID
		 * @param name (in) Facebook name
		 */
	    public FacebookProfile(String playerID, String facebookID, String name) {
			// Values are stored as given, null included; see the URL getters for how a null
			// facebookID is handled.
			this.playerID = playerID;
			this.facebookID = facebookID;
			this.name = name;
		}

	    /**
		 * Sets the player ID.
		 *
		 * @param playerID (in) Player ID
		 */
		public void setPlayerID(String playerID) {
			this.playerID = playerID;
		}

		/**
		 * Retrieves the player ID from this instance.
		 *
		 * @return the player ID
		 */
		public String getPlayerID() {
			return playerID;
		}

		/**
		 * Sets the Facebook ID.
		 *
		 * @param facebookID (in) Facebook ID
		 */
		public void setFacebookID(String facebookID) {
			// This does not refresh URLs already cached by getProfileImageURL() or
			// getProfileThumbnailImageURL().
			this.facebookID = facebookID;
		}

		/**
		 * Retrieves the Facebook ID from this instance.
		 *
		 * @return the Facebook ID
		 */
		public String getFacebookID() {
			return facebookID;
		}

		/**
		 * Sets the name option.
		 *
		 * @param name (in) The name of the player
		 */
		public void setName(String name) {
			this.name = name;
		}

		/**
		 * Retrieves the name option
		 * from this instance.
		 *
		 * @return The name of the player
		 */
		public String getName() {
			return name;
		}


	    /**
	     * Gets the profile image URL.
	     * @return the URL for player's profile image.
	     */
	    public String getProfileImageURL() {
	    	// The URL is built once from the facebookID of the moment and reused afterwards. A
	    	// null facebookID is formatted by String.format as the text "null" inside the URL, not
	    	// as a null result.
	    	if(profileImageURL == null) {
	    		profileImageURL = String.format(facebookPictureUrl, facebookID, LARGE);
	    	}
	        return profileImageURL;
	    }

	    /**
	     * Gets the profile thumbnail image URL.
	     * @return the URL for player's profile thumbnail image.
	     */
	    public String getProfileThumbnailImageURL() {
	    	if(profileThumbnailImageURL == null) {
	    		profileThumbnailImageURL = String.format(facebookPictureUrl, facebookID, SMALL);
	    	}
	        return profileThumbnailImageURL;
	    }

		/**
		 * Gets the profile image URL.
		 *
		 * @param isThumbnail (in) Thumbnail
		 * 
		 * @return the URL for player's profile image.
		 */
		public String getProfileImageURL(boolean isThumbnail) {
		    // Unlike the no-argument getters, this one is not cached, so it always reflects the
		    // current facebookID. It returns null when the ID is null or empty instead of building
		    // a URL with a blank or "null" segment.
		    if (TextUtils.isEmpty(this.facebookID)) {
		        return null;
		    }
	
		    String size = isThumbnail ? SMALL : LARGE;
		    return String.format(facebookPictureUrl, facebookID, size);
		}
		
	    
		@Override
		public String toString() {
			// Calling the no-argument getters here fills the URL cache, so logging a profile
			// before its Facebook ID is set fixes both URLs to the old ID.
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append("FacebookProfile{");
			stringBuffer.append("playerID=");
			stringBuffer.append(playerID);
			stringBuffer.append(",facebookID=");
			stringBuffer.append(facebookID);
			stringBuffer.append(",name=");
			stringBuffer.append(name);
			stringBuffer.append(",profileImageURL=");
			stringBuffer.append(getProfileImageURL());
			stringBuffer.append(",profileThumbnailImageURL=");
			stringBuffer.append(getProfileThumbnailImageURL());
			stringBuffer.append("}");
			return stringBuffer.toString(); 
		}
	}

    /**
     * The interface for requestMyProfile() callback
     */
    public interface RequestMyProfileListener {
        /**
         * The callback function to be called
         * when retrieving current player's Facebook information.
         *
         * @param result (out) The result of function
         * @param profile (out) current player's Facebook information
         *
         */
        public void onReceived(Result result, Facebook.FacebookProfile profile);
	}

    /**
     * The interface for requestFriends() callback
     */
    public interface RequestFriendsListener {
        /**
         * The callback function to be called
         * when retrieving current player's Facebook friend's information.
         *
         * @param result (out) The result of function
         * @param facebookProfileList (out) player Facebook friends' information
         *
         */
       public void onReceived(Result result, List<FacebookProfile> facebookProfileList);
    }

    /**
     * The interface for inviteFriends() callback
     */
    public interface InviteFriendsListener {
        /**
         * The callback function to be called
         * when player invites Facebook friends.
         *
         * @param result (out) The result of function
         * @param facebookIDList (out) The Facebook ID of invited friends
         *
         */
        public void onInvite(Result result, List<String> facebookIDList);
    }

    /**
     * The interface for requestInviters() callback
     */
    public interface RequestInvitersListener {
        /**
         * The callback function to be called
         * when retrieving Facebook friends who sent invitations.
         *
         * @param result (out) The result of function
         * @param inviterFacebookProfileList (out) Facebook profiles of inviters
         *
         */
         public void onReceived(Result result, List<FacebookProfile> inviterFacebookProfileList);
    }

    /**
     * The interface for deleteInviters() callback
     */
    public interface DeleteInvitersListener {
        /**
         * The callback function to be called
         * when removing invitations from Facebook friends.
         *
         * @param result (out) The result of function
         *
         */
        public void onDelete(Result result);
    }

    /**
     * The interface for postPhoto() callback
     */
    public interface PostPhotoListener {

	    /**
	     * A callback function to be called
	     * when a player posts their playing Photo to Facebook.
	     * @param result (out) The result of function
	     */
        public void onPost(Result result);
    }

    /**
     * The interface for postStatusUpdate() callback
     */
	public interface PostStatusUpdateListener {

        /**
         * The callback function to be called
         * when a player posts their playing results to Facebook.
         *
         * @param result (out) The result of function
         *
         */
         public void onPost(Result result);
    }

	/**
	 * Retrieves the current logged in player's Facebook information.
	 * The current player should be logged in through the Facebook ID.
	 *
	 * @param listener
	 *            A class allowing the implementation of receiving callback.
	 *
	 * @see net.zalvovan.Facebook.RequestMyProfileListener
	 *
	 */
	public static void requestMyProfile(final RequestMyProfileListener listener) {
    	// Every public method follows the same pattern. It logs the call, fails fast through the
    	// listener when no activity is set, and otherwise wraps the listener so that the result is
    	// logged and then delivered on the UI thread.
    	final String functionStr = "void Facebook.requestMyProfile()";
    	String inputStr = "Parameters" + "\n" + "listener : " + listener;
		Log.APICalled(functionStr, inputStr);
		Log.d(TAG, inputStr);
		
    	// The activity is read once per call and captured by the callback, so the result is posted
    	// to this activity even if the session's activity changes before the callback arrives.
    	SessionImpl sessionInstance = SessionImpl.getInstance();
    	final Activity activity = sessionInstance.getActivity();
    	
		// Without an activity the listener is called synchronously on the caller's thread before
		// this method returns, while the normal path delivers it later on the UI thread. Callers
		// must handle both orders.
		if (activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");
	    	// Every method in this class reports a missing activity with this same code and
	    	// message.
	    	Result result = new Result(196610, "Activity is null");
	    	FacebookProfile profile = new FacebookProfile();
			String outputStr = result + "\n" + "profile : " + profile;
			Log.d(TAG, "requestMyProfile_callback " + outputStr);
			Log.APICallback(functionStr, outputStr);
			
	    	if(listener != null) {
				// A new empty profile is passed, not the instance that was just logged; both are
				// empty so the content is the same.
				listener.onReceived(result, new FacebookProfile());
			}
		} else {
	    	/**
	    	 * @brief CAPI Callback
	    	 * @param result (out) Result Code & Message
	    	 * @param FacebookProfile (out) My facebook information
	    	 */
	    	final RequestMyProfileListener requestMyProfileListener = new RequestMyProfileListener() {
				// This runs on whatever thread FacebookImpl calls back on. Logging happens there,
				// and only the caller's listener is moved to the UI thread.
				@Override
				public void onReceived(final Result result, final FacebookProfile profile) {
					String outputStr = result + "\n" + "profile : " + profile;
					Log.d(TAG, "requestMyProfile_callback " + outputStr);
					Log.APICallback(functionStr, outputStr);
					
					if(listener != null) {
						// runOnUiThread runs the listener at once when already on the UI thread
						// and otherwise queues it. The caller's listener therefore always runs on
						// the UI thread, but not always immediately.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								listener.onReceived(result, profile);
							}
						});
					}
				}
			};
			
	    	FacebookImpl facebookImpl = FacebookImpl.getInstance();
	    	// On this path the method returns before the listener is called; the result arrives
	    	// only through the callback.
	    	facebookImpl.requestMyProfile(requestMyProfileListener);
		}
    }

	/**
	 * Queries current player's Facebook friend's information.
	 * The results of this call will be stored
	 * in an array of FacebookProfile entities.
	 *
	 * @param listener
	 *            The class allowing implementation of receiving callback.
	 *
	 * @see net.zalvovan.Facebook.RequestFriendsListener
	 *
	 */
	public static void requestFriends(final RequestFriendsListener listener) {
    	final String functionStr = "void Facebook.requestFriends()";
    	String inputStr = "Parameters" + "\n" + "listener : " + listener;
		Log.APICalled(functionStr, inputStr);
		Log.d(TAG, inputStr);
		
    	SessionImpl sessionInstance = SessionImpl.getInstance();
    	final Activity activity = sessionInstance.getActivity();
    	
		// With no activity the listener gets a fresh empty list, never null, and runs
		// synchronously on the caller's thread.
		if (activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");
	    	Result result = new Result(196610, "Activity is null");
	    	List<FacebookProfile> facebookProfileList = new ArrayList<FacebookProfile>();
			String outputStr = result + "\n" + "facebookProfileList : " + facebookProfileList;
			Log.d(TAG, "requestFriends_callback " + outputStr);
			Log.APICallback(functionStr, outputStr);
			
	    	if(listener != null) {
				listener.onReceived(result, new ArrayList<FacebookProfile>());
			}
		} else {
	    	/**
	    	 * @brief CAPI Callback
	    	 * @param result (out) Result Code & Message
	    	 * @param FacebookProfile[] (out) FacebookProfiles
	    	 */
	    	final RequestFriendsListener requestFriendsListener = new RequestFriendsListener() {
				@Override
				public void onReceived(final Result result, final List<FacebookProfile> facebookProfileList) {
					String outputStr = result + "\n" + "facebookProfileList : " + facebookProfileList;
					Log.d(TAG, "requestFriends_callback " + outputStr);
					Log.APICallback(functionStr, outputStr);
					
					if(listener != null) {
						// The list is handed to the listener as received from FacebookImpl,
						// without copying.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								listener.onReceived(result, facebookProfileList);
							}
						});
					}
				}
			};
			
	    	FacebookImpl facebookImpl = FacebookImpl.getInstance();
	    	facebookImpl.requestFBFriends(requestFriendsListener);
		}
    }

	/**
	 * Sends invitations to friends using the Facebook ID
	 * and returns the Facebook ID of the friends who received invitations.
	 *
	 * @param message
	 *            The string containing the message of Facebook invitation.
	 * @param title
	 *            The string containing the title of invitation message.
	 * @param listener
	 *            The class allowing the implementation of receiving callback.
	 *
	 * @see net.zalvovan.Facebook.InviteFriendsListener
	 *
	 */
	public static void inviteFriends(String message, String title, final InviteFriendsListener listener) {
    	final String functionStr = "void Facebook.inviteFriends()";
    	String inputStr = "Parameters" + "\n" + "message : " + message
    		+ "\n" + "title : " + title + "\n" + "listener : " + listener;
		Log.APICalled(functionStr, inputStr);
		Log.d(TAG, inputStr);
		
    	SessionImpl sessionInstance = SessionImpl.getInstance();
    	final Activity activity = sessionInstance.getActivity();
    	
		// Without an activity no invitation is attempted, and the listener receives an empty ID
		// list on the caller's thread.
		if (activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");
	    	Result result = new Result(196610, "Activity is null");
	    	List<String> facebookIDList = new ArrayList<String>();
			String outputStr = result + "\n" + "facebookIDList : " + facebookIDList;
			Log.d(TAG, "inviteFriends_callback " + outputStr);
			Log.APICallback(functionStr, outputStr);
			
	    	if(listener != null) {
				listener.onInvite(result, new ArrayList<String>());
			}
		} else {
	    	/**
	    	 * @brief CAPI Callback
	    	 * @param result (out) Result Code & Message
	    	 * @param facebookIDList (out) facebookIDList of invitee
	    	 */
	    	final InviteFriendsListener inviteFriendsListener = new InviteFriendsListener() {
				@Override
				public void onInvite(final Result result, final List<String> facebookIDList) {
					String outputStr = result + "\n" + "facebookIDList : " + facebookIDList;
					Log.d(TAG, "inviteFriends_callback " + outputStr);
					Log.APICallback(functionStr, outputStr);
					
					if(listener != null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								listener.onInvite(result, facebookIDList);
							}
						});
					}
				}
			};
			
	    	FacebookImpl facebookImpl = FacebookImpl.getInstance();
	    	// Message and title are passed on unchanged; this method does not check them for null
	    	// or empty values.
	    	facebookImpl.inviteFriends(message, title, inviteFriendsListener);
		}
    }

	/**
	 * Retrieves the information of Facebook friends who sent invitations to the current player.
	 * The results of this call will be stored in an array of FacebookProfile entities.
	 *
	 * @param listener
	 *            The class allowing implementation of receiving callback.
	 *
	 * @see net.zalvovan.Facebook.RequestInvitersListener
	 *
	 */
	public static void requestInviters(final RequestInvitersListener listener) {
    	final String functionStr = "void Facebook.requestInviters()";
    	String inputStr = "Parameters" + "\n" + "listener : " + listener;
		Log.APICalled(functionStr, inputStr);
		Log.d(TAG, inputStr);
		
    	SessionImpl sessionInstance = SessionImpl.getInstance();
    	final Activity activity = sessionInstance.getActivity();
    	
		// With no activity the listener receives an empty inviter list synchronously, before this
		// method returns.
		if (activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");
	    	Result result = new Result(196610, "Activity is null");
	    	List<FacebookProfile> inviterFacebookProfileList = new ArrayList<FacebookProfile>();
			String outputStr = result + "\n" + "inviterFacebookProfileList : " + inviterFacebookProfileList;
			Log.d(TAG, "requestInviters_callback " + outputStr);
			Log.APICallback(functionStr, outputStr);
			
	    	if(listener != null) {
				listener.onReceived(result, new ArrayList<FacebookProfile>());
			}
		} else {
	    	/**
	    	 * @brief CAPI Callback
	    	 * @param result (out) Result Code & Message
	    	 * @param FacebookProfile[] (out) Inviters' FacebookProfiles
	    	 */
	    	final RequestInvitersListener requestInvitersListener = new RequestInvitersListener() {
				@Override
				public void onReceived(final Result result, final List<FacebookProfile> inviterFacebookProfileList) {
					String outputStr = result + "\n" + "inviterFacebookProfileList : " + inviterFacebookProfileList;
					Log.d(TAG, "requestInviters_callback " + outputStr);
					Log.APICallback(functionStr, outputStr);
					
					if(listener != null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								listener.onReceived(result, inviterFacebookProfileList);
							}
						});
					}
				}
			};
			
	    	FacebookImpl facebookImpl = FacebookImpl.getInstance();
	    	facebookImpl.requestInviters(requestInvitersListener);
		}
    }

	/**
	 * Removes invitations from Facebook friends.
	 *
	 * @param playerIDList
	 *            The player ID list that invited the inviter.
	 * @param listener
	 *            The class allowing implementation of receiving callback.
	 *
	 * @see net.zalvovan.Facebook.DeleteInvitersListener
	 *
	 */
	public static void deleteInviters(final List<String> playerIDList, final DeleteInvitersListener listener) {
    	final String functionStr = "void Facebook.deleteInviters()";
    	String inputStr = "Parameters" + "\n" + "playerIDList : " + playerIDList
    		+ "\n" + "listener : " + listener;
		Log.APICalled(functionStr, inputStr);
		Log.d(TAG, inputStr);
		
    	SessionImpl sessionInstance = SessionImpl.getInstance();
    	final Activity activity = sessionInstance.getActivity();
    	
		// Without an activity nothing is deleted, and only the result is reported, synchronously
		// on the caller's thread.
		if (activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");
	    	Result result = new Result(196610, "Activity is null");
			String outputStr = result.toString();
			Log.d(TAG, "deleteInvitersListener_callback " + outputStr);
			Log.APICallback(functionStr, outputStr);
			
	    	if(listener != null) {
				listener.onDelete(result);
			}
		} else {
	    	/**
	    	 * @brief CAPI Callback
	    	 * @param result (out) Result Code & Message
	    	 */
	    	final DeleteInvitersListener deleteInvitersListener = new DeleteInvitersListener() {
				@Override
				public void onDelete(final Result result) {
					String outputStr = result.toString();
					Log.d(TAG, "deleteInvitersListener_callback " + outputStr);
					Log.APICallback(functionStr, outputStr);
					
					if(listener != null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								listener.onDelete(result);
							}
						});
					}
				}
			};
			
	    	FacebookImpl facebookImpl = FacebookImpl.getInstance();
	    	// The ID list is passed by reference, so changes the caller makes to it before
	    	// FacebookImpl reads it may be seen.
	    	facebookImpl.deleteInviters(playerIDList, deleteInvitersListener);
		}
    }

	/**
	 * Posts playing photos to Facebook Timeline.
     * You can post with an image and a message.
     *
     * @param message
     *			A text that will be posted on the Timeline.
	 * @param image
	 *          The image to post.
	 * @param listener
	 *            The class allowing the implementation of receiving callback.
	 *
	 * @see net.zalvovan.Facebook.PostPhotoListener
	 *
	 */
	public static void postPhoto(String message, Bitmap image, final PostPhotoListener listener) {
    	final String functionStr = "void Facebook.postPhoto()";
    	String inputStr = "Parameters" + "\n" + "message : " + message
    		+ "\n" + "image : " + image + "\n" + "listener : " + listener;
		Log.APICalled(functionStr, inputStr);
		Log.d(TAG, inputStr);
		
    	SessionImpl sessionInstance = SessionImpl.getInstance();
    	final Activity activity = sessionInstance.getActivity();
    	
		// Without an activity nothing is posted, and the listener is told synchronously on the
		// caller's thread.
		if (activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");
	    	Result result = new Result(196610, "Activity is null");
			String outputStr = result.toString();
			Log.d(TAG, "postPhoto_callback " + outputStr);
			Log.APICallback(functionStr, outputStr);
			
	    	if(listener != null) {
				listener.onPost(result);
			}
		} else {
	    	/**
	    	 * @brief CAPI Callback
	    	 * @param result (out) Result Code & Message
	    	 */
	    	final PostPhotoListener postPhotoListener = new PostPhotoListener() {
				@Override
				public void onPost(final Result result) {
					String outputStr = result.toString();
					Log.d(TAG, "postPhoto_callback " + outputStr);
					Log.APICallback(functionStr, outputStr);
					
					if(listener != null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								listener.onPost(result);
							}
						});
					}
				}
			};
			
	    	FacebookImpl facebookImpl = FacebookImpl.getInstance();
	    	// The bitmap is passed on as given; this method neither copies nor checks it.
	    	facebookImpl.postPhoto(message, image, postPhotoListener);
		}
    }


	/**
	 * Posts your playing results to Facebook Timeline.
	 * You can post with a message, name, link, picture, caption and description.
	 *
	 * @param message
	 *            A text that will be posted on the Timeline.
	 * @param name
	 *            The title of the link to be posted.
	 * @param picture
	 *            URL of the thumbnail image that will be attached with name / description.
	 * @param link
	 *            LINK that user should be redirected to, if the link name is clicked.
	 * @param caption
	 *            The description of the link to be posted.
	 * @param description
	 *            The detailed title(caption) of the link to be posted.
	 * @param listener
	 *            The class allowing the implementation of receiving callback.
	 *
	 * @see net.zalvovan.Facebook.PostStatusUpdateListener
	 *
	 */
	public static void postStatusUpdate(String message, String name, String picture, String link,
										String caption, String description, final PostStatusUpdateListener listener) {
		final String functionStr = "void Facebook.postStatusUpdate()";
		String inputStr = "Parameters" + "\n" + "message : " + message
				+ "\n" + "name : " + name + "\n" + "picture : " + picture
				+ "\n" + "link : " + link + "\n" + "caption : " + caption
				+ "\n" + "description : " + description + "\n" + "listener : " + listener;
		Log.APICalled(functionStr, inputStr);
		Log.d(TAG, inputStr);

		SessionImpl sessionInstance = SessionImpl.getInstance();
		final Activity activity = sessionInstance.getActivity();

		// Without an activity nothing is posted, and the listener runs synchronously on the
		// caller's thread.
		if (activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");
			Result result = new Result(196610, "Activity is null");
			String outputStr = result.toString();
			Log.d(TAG, "postStatusUpdate_callback " + outputStr);
			Log.APICallback(functionStr, outputStr);

			if(listener != null) {
				listener.onPost(result);
			}
		} else {
			/**
			 * @brief CAPI Callback
			 * @param result (out) Result Code & Message
			 */
			final PostStatusUpdateListener postStatusUpdateListener = new PostStatusUpdateListener() {
				@Override
				public void onPost(final Result result) {
					String outputStr = result.toString();
					Log.d(TAG, "postStatusUpdate_callback " + outputStr);
					Log.APICallback(functionStr, outputStr);

					if(listener != null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								listener.onPost(result);
							}
						});
					}
				}
			};

			FacebookImpl facebookImpl = FacebookImpl.getInstance();
			facebookImpl.postStatusUpdate(message, name, picture, link, caption, description, postStatusUpdateListener);
		}
	}


	/**
	 * Posts your playing results to Facebook Timeline.
	 * You can post, using Dialog, by predefining extras parameters that will be delivered during attribution, message, name, and description.
	 *
	 * @param name
	 *            The title of the link to be posted.
	 * @param picture
	 *            URL of the thumbnail image that will be attached with name / description.
	 * @param link
	 *            LINK that user should be redirected to, if the link name is clicked.
	 * @param caption
	 *            The description of the link to be posted.
	 * @param description
	 *            The detailed title(caption) of the link to be posted.
	 * @param extras
	 *            A map of attribution items.
	 * @param listener
	 *            The class allowing the implementation of receiving callback.
	 *
	 * @see net.zalvovan.Facebook.PostStatusUpdateListener
	 *
	 */
	public static void postStatusUpdate(String name, String picture, String link,
										String caption, String description,
                                        Map<String, String> extras, final PostStatusUpdateListener listener) {
    	// This is the same function string as the other postStatusUpdate overload, so the API log
    	// cannot tell the two apart.
    	final String functionStr = "void Facebook.postStatusUpdate()";
    	String inputStr = "Parameters" + "\n" + "name : " + name + "\n" + "picture : " + picture
                + "\n" + "link : " + link + "\n" + "caption : " + caption
                + "\n" + "description : " + description + "\n" + "extras : " + extras
                + "\n" + "listener : " + listener;
		Log.APICalled(functionStr, inputStr);
		Log.d(TAG, inputStr);
		
    	SessionImpl sessionInstance = SessionImpl.getInstance();
    	final Activity activity = sessionInstance.getActivity();
    	
		// Without an activity nothing is posted, and the listener runs synchronously on the
		// caller's thread.
		if (activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");
	    	Result result = new Result(196610, "Activity is null");
			String outputStr = result.toString();
			Log.d(TAG, "postStatusUpdate_callback " + outputStr);
			Log.APICallback(functionStr, outputStr);
			
	    	if(listener != null) {
				listener.onPost(result);
			}
		} else {
	    	/**
	    	 * @brief CAPI Callback
	    	 * @param result (out) Result Code & Message
	    	 */
	    	final PostStatusUpdateListener postStatusUpdateListener = new PostStatusUpdateListener() {
				@Override
				public void onPost(final Result result) {
					String outputStr = result.toString();
					Log.d(TAG, "postStatusUpdate_callback " + outputStr);
					Log.APICallback(functionStr, outputStr);
					
					if(listener != null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								listener.onPost(result);
							}
						});
					}
				}
			};
			
	    	FacebookImpl facebookImpl = FacebookImpl.getInstance();
	    	// This overload has no message parameter; extras is passed on unchanged, null
	    	// included.
	    	facebookImpl.postStatusUpdate(name, picture, link, caption, description, extras, postStatusUpdateListener);
		}
    }
	
	/**
	 * Allows the setting of player's public information during login.
	 *
	 * @param permissions
	 *            List<String> object with public information options added to it.
	 *
	 */
	public static void addPermissions(List<String> permissions) {
		// 페이스북 로그인 시, 적용될 퍼미션을 추가한다.
		facebookPermissions = permissions;
	}

}
