/*
 * Stand-in for the Facebook SDK's Request, for sign-in only: the /me request is answered with the
 * user set in the system properties drabelor.facebook.id, .name, .email and, when set, .birthday
 * (MM/dd/yyyy) and .gender; the answer comes on the main thread.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.HashMap;
import java.util.Map;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private static final String ME = "me";

	public static void executeMeRequestAsync(final Session session, final GraphUserCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (session == null || !session.isOpened()) {
					callback.onCompleted(null, new Response(ME, "Session provided to a Request in un-opened state."));
				} else {
					callback.onCompleted(new MeUser(readMe()), new Response(ME, null));
				}
			}
		});
	}

	private static Map<String, Object> readMe() {
		Map<String, Object> me = new HashMap<String, Object>();
		String name = System.getProperty("drabelor.facebook.name", "Facebook User");
		me.put("id", System.getProperty("drabelor.facebook.id", "100000000000001"));
		me.put("name", name);
		int space = name.indexOf(' ');
		me.put("first_name", space < 0 ? name : name.substring(0, space));
		me.put("last_name", space < 0 ? "" : name.substring(space + 1));
		me.put("email", System.getProperty("drabelor.facebook.email", "facebook.user@example.com"));
		// Facebook leaves out what the user keeps private; so does the stand-in when unset.
		if (System.getProperty("drabelor.facebook.birthday") != null) {
			me.put("birthday", System.getProperty("drabelor.facebook.birthday"));
		}
		if (System.getProperty("drabelor.facebook.gender") != null) {
			me.put("gender", System.getProperty("drabelor.facebook.gender"));
		}
		return me;
	}

	private static class MeUser implements GraphUser {
		private final Map<String, Object> properties;

		MeUser(Map<String, Object> properties) {
			this.properties = properties;
		}

		@Override
		public String getId() {
			return (String) properties.get("id");
		}

		@Override
		public String getFirstName() {
			return (String) properties.get("first_name");
		}

		@Override
		public String getLastName() {
			return (String) properties.get("last_name");
		}

		@Override
		public String getBirthday() {
			return (String) properties.get("birthday");
		}

		@Override
		public Object getProperty(String propertyName) {
			return properties.get(propertyName);
		}
	}
}
