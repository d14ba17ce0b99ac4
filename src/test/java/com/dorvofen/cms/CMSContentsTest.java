/*
 * Checks how PwCMSModule.getContents builds its request and reads the reply. A JDK HttpServer on
 * local port 80, started before and stopped after each test, answers every request with the
 * current mAnswer and records its host and URI. Each test sets mAnswer before a call, then checks
 * the returned contents and parses the recorded request through query(i).
 */
package com.dorvofen.cms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.dorvofen.cms.models.PwContents;
import com.dorvofen.core.exceptions.PwException;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The content rules the CMS sync rests on, against a small server in the test that plays cms.example
 * (stubs/hosts points it at 127.0.0.1:80), answers what each test sets and keeps each request.
 */
@RunWith(RobolectricTestRunner.class)
public class CMSContentsTest {
	private final Context mContext = RuntimeEnvironment.getApplication();
	/**
	 * The server's handler runs on its own thread while the test reads the list, so both use a
	 * concurrent list.
	 */
	private final List<String> mRequests = new CopyOnWriteArrayList<>();
	private volatile String mAnswer;
	private HttpServer mServer;

	@Before
	public void startServer() throws Exception {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		mServer.createContext("/", ex -> {
			// Host plus URI lets query check both the host name and the path with its query.
			mRequests.add(ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI());
			byte[] body = mAnswer.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		mServer.start();
	}

	@After
	public void stopServer() {
		mServer.stop(0);
	}

	@Test
	public void requestIsUrlEncodedJsonAndPagingSetsHasNext() throws Exception {
		mAnswer = "{\"data\":[{\"n\":1},{\"n\":2}],\"pagination\":{\"currentPage\":1,\"totalPages\":2}}";
		PwContents contents = PwCMSModule.getContents(mContext, 41, "c1", 2, 0);
		assertEquals(2, contents.getContents().length());
		assertTrue(contents.hasNext());
		JSONObject query = query(0);
		// Exactly four keys: containerId, structureId, limit and offset.
		assertEquals(4, query.length());
		assertEquals("c1", query.getString("containerId"));
		assertEquals(41, query.getInt("structureId"));
		assertEquals(2, query.getInt("limit"));
		assertEquals(0, query.getInt("offset"));

		mAnswer = "{\"data\":[{\"n\":3}],\"pagination\":{\"currentPage\":2,\"totalPages\":2}}";
		// Page 2 of 2 has nothing after it, and a reply without pagination also reports no next
		// page.
		assertFalse(PwCMSModule.getContents(mContext, 41, "c1", 2, 2).hasNext());
		mAnswer = "{\"data\":[{\"n\":1}]}";
		assertFalse(PwCMSModule.getContents(mContext, 41, "c1", 2, 0).hasNext());

		// -1 (no limit, no offset, as the featured cards are asked for) is left out of the request
		PwCMSModule.getContents(mContext, 41, "c1", -1, -1);
		// Index 3 because three requests were made earlier in this test.
		query = query(3);
		// With limit and offset dropped, only structureId and containerId remain.
		assertEquals(2, query.length());
		assertEquals(41, query.getInt("structureId"));
	}

	@Test
	public void dataObjectIsWrappedAndMissingDataOrContainerFails() throws Exception {
		mAnswer = "{\"data\":{\"name\":\"one\"}}";
		JSONArray data = PwCMSModule.getContents(mContext, 0, "c1", 20, 0).getContents();
		assertEquals(1, data.length());
		assertEquals("one", data.getJSONObject(0).getString("name"));

		mAnswer = "{\"items\":[{\"name\":\"one\"}]}";
		try {
			PwCMSModule.getContents(mContext, 0, "c1", 20, 0);
			fail("a response without data was accepted");
		} catch (PwException expected) {
		}

		try {
			PwCMSModule.getContents(mContext, 0, "", 20, 0);
			fail("an empty container id was accepted");
		} catch (PwException expected) {
		}
		// Only the first two calls reached the server, so the empty container id is rejected
		// before any request is sent.
		assertEquals(2, mRequests.size());
	}

	/** The JSON of the i-th request, checked to travel URL-encoded as the whole query of cms.example/v1/content. */
	private JSONObject query(int i) throws Exception {
		String request = mRequests.get(i);
		assertTrue(request, request.startsWith("cms.example/v1/content?%7B%22"));
		// The part after '?' is URL-decoded and parsed as the JSON query.
		return new JSONObject(URLDecoder.decode(request.substring(request.indexOf('?') + 1), "UTF-8"));
	}
}
