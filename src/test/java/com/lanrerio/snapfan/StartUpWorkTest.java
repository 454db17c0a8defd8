/*
 * Checks the start-up work and the game-photos path against the API server TestApplication starts
 * fresh for each test. The server answers every call but the token call with 401 unless the call
 * carries a token it issued, so each test first waits for the token asked for at start-up. The
 * tests then cover the stored token on a second start, the retry after a 401, and replies from the
 * queue's cache.
 */
package com.lanrerio.snapfan;

import static com.lanrerio.snapfan.AppTestSupport.await;
import static com.lanrerio.snapfan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.VolleyError;
import com.lanrerio.core.HttpRequest;
import com.lanrerio.core.OAuth;
import com.lanrerio.core.SnapfanRequestQueue;
import com.lanrerio.request.GameImagesRequest;
import com.lanrerio.request.OAuthRequest;
import com.lanrerio.response.GameImagesResponse;
import com.lanrerio.response.ResponseInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 23: the app's start-up work (the request queue and the OAuth token) and the Volley path
 * MatchDetailMenuFragment loads a game's photos through: token refresh on 401 and the cache.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpWorkTest {

	/**
	 * A reply to a game's photos, cached or not, or the error.
	 */
	static class Replies implements ResponseInterface.Listener<GameImagesResponse>, ResponseInterface.ErrorListener {
		/**
		 * got and cached grow together, one entry per reply, so the same index describes the same
		 * reply; false marks a reply from the network, true one from the cache.
		 */
		final List<GameImagesResponse> got = new ArrayList<GameImagesResponse>();
		final List<Boolean> cached = new ArrayList<Boolean>();
		VolleyError error;

		public void onResponse(GameImagesResponse object, boolean isCached) {
			got.add(object);
			cached.add(isCached);
		}

		public void onErrorResponse(VolleyError e) {
			error = e;
		}
	}

	/**
	 * The photos request with its replies kept in the queue's cache, as BaseRequest's hook allows.
	 */
	static class CachedImagesRequest extends GameImagesRequest {
		CachedImagesRequest(int gameId, Replies r) {
			super(gameId, r, r);
		}

		/**
		 * Only this subclass stores its replies, so after the first call game 105 is cached, while
		 * game 21, fetched only with plain requests, never is.
		 */
		@Override
		protected boolean shouldCache() {
			return true;
		}
	}

	private static void waitForToken() throws Exception {
		waitFor("a token", () -> OAuth.getInstance().getoAuthToken() != null);
	}

	@Test
	public void startAsksForATokenOnlyWhenNoneIsStored() throws Exception {
		waitForToken();
		String stored = OAuth.getInstance().getoAuthToken();
		// The next start finds the token stored and asks for none.
		RuntimeEnvironment.getApplication().onCreate();
		// Unchanged after the second onCreate: the server gives a new random token on every token
		// call, so a new token call would have given a different one.
		assertEquals(stored, OAuth.getInstance().getoAuthToken());
		final boolean[] asked = {false};
		// cancelAll only walks the queue here: the filter records whether any pending request is
		// an OAuthRequest and returns false, so nothing is cancelled.
		SnapfanRequestQueue.getInstance().getQueue().cancelAll(request -> {
			asked[0] |= request instanceof OAuthRequest;
			return false;
		});
		assertFalse(asked[0]);
	}

	@Test
	public void aStaleTokenIsRefreshedAndTheCallReplayed() throws Exception {
		waitForToken();
		// The server never issued "stale", so the first photos call gets 401; a reply with no
		// error and a different token afterwards show the request got a new token and was sent
		// again.
		OAuth.getInstance().setoAuthToken("stale");
		Replies r = new Replies();
		new GameImagesRequest(105, r, r).execute();
		waitFor("the photos", () -> !r.got.isEmpty() || r.error != null);
		assertNull(r.error);
		// The server's default page is 40, so of game 105's 45 photos the first reply holds 40
		// items and reports 45 as the total.
		assertEquals(40, r.got.get(0).getData().getItems().length);
		assertEquals(45, r.got.get(0).getData().getTotal());
		assertNotEquals("stale", OAuth.getInstance().getoAuthToken());

		// HttpRequest's own calls do the same.
		OAuth.getInstance().setoAuthToken("stale");
		assertTrue(await("kSPORT_LIST", () -> HttpRequest.getInstance().getSportList()).getBoolean("success"));
		assertFalse(HttpRequest.getInstance().sports.isEmpty());
		assertNotEquals("stale", OAuth.getInstance().getoAuthToken());
	}

	@Test
	public void cachedPhotosServeFirstAndWhenTheServerIsDown() throws Exception {
		waitForToken();
		Replies r = new Replies();
		new CachedImagesRequest(105, r).execute();
		waitFor("the photos", () -> !r.got.isEmpty());
		assertFalse(r.cached.get(0));

		// Cache first: delivered at once, nothing sent.
		GameImagesRequest request = new GameImagesRequest(105, r, r);
		request.executeFromCacheFirst();
		assertEquals(2, r.got.size());
		assertTrue(r.cached.get(1));
		assertFalse(request.isProcessing());
		// Nothing cached for game 21: it goes to the server, and a plain request caches nothing.
		request = new GameImagesRequest(21, r, r);
		request.executeFromCacheFirst();
		assertTrue(request.isProcessing());
		waitFor("game 21", () -> r.got.size() == 3);
		assertFalse(r.cached.get(2));

		// With the server down, the plain request for 105 fails on the network and is answered
		// from the entry the CachedImagesRequest stored: the fourth reply, marked cached, with the
		// same 40 items.
		TestApplication.server.stop();
		new GameImagesRequest(105, r, r).execute();
		waitFor("the cached photos", () -> r.got.size() == 4 || r.error != null);
		assertTrue(r.cached.get(3));
		assertEquals(40, r.got.get(3).getData().getItems().length);
		// Game 21 was never stored, so the same failure reaches the error listener and the reply
		// count stays at 4.
		new GameImagesRequest(21, r, r).execute();
		waitFor("the error", () -> r.error != null);
		assertEquals(4, r.got.size());
	}
}
