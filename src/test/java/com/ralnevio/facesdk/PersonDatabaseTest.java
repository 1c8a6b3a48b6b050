/*
 * Exercises the person database returned by FaceSDK.personDatabase against a local FaceService. A
 * network interceptor records each request's method and its path with query into a shared list.
 * Every database call reports through a PersonDBCallback, so the call and fail helpers run it with
 * an Outcome and pump the main looper until either callback fires. One test walks groups, persons,
 * images, paging, search and deletion. Another checks the exact endpoint of each call. A third
 * points the SDK at a server that answers with HTML and expects a failure.
 */
package com.ralnevio.facesdk;

import static com.ralnevio.facesdk.TestSupport.await;
import static com.ralnevio.facesdk.TestSupport.face;
import static com.ralnevio.facesdk.TestSupport.jpeg;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.ralnevio.facesdk.callback.PersonDBCallback;
import com.ralnevio.facesdk.listener.NetworkInterceptorListener;
import com.ralnevio.facesdk.model.results.person.PageableItemList;
import com.ralnevio.facesdk.model.results.person.Person;
import com.ralnevio.facesdk.model.results.person.PersonGroup;
import com.ralnevio.facesdk.model.results.person.PersonImage;
import com.ralnevio.facesdk.model.results.person.SearchPerson;
import com.ralnevio.facesdk.request.person.EditGroupPersonsRequest;
import com.ralnevio.facesdk.request.person.ImageUpload;
import com.ralnevio.facesdk.request.person.SearchPersonRequest;
import com.sun.net.httpserver.HttpServer;

import faceservice.FaceService;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersonDatabaseTest {

    private FaceService service;
    private IPersonDatabase db;
    private NetworkInterceptorListener interceptor;
    /**
     * The interceptor fills this list in order of sending and it is never cleared, so a comparison
     * against it sees every request made since setup.
     */
    private final List<String> requests = new ArrayList<>();

    @Before
    public void startService() throws Exception {
        service = FaceService.start();
        FaceSDK.instance = null;
        FaceSDK.Instance().setServiceUrl(service.url());
        // getFile yields the path together with its query string, which keeps the page and size
        // parameters while leaving out the host and port, which vary from run to run.
        interceptor = builder -> requests.add(builder.method() + " " + builder.url().getFile());
        FaceSDK.Instance().setNetworkInterceptorListener(interceptor);
        db = FaceSDK.Instance().personDatabase();
    }

    @After
    public void stopService() {
        service.close();
    }

    /** The outcome of one call: what onSuccess got, or the onFailure message. */
    private static final class Outcome implements PersonDBCallback<Object> {
        Object value;
        String failure;
        /**
         * Either callback sets this flag, so await also stops on a failure, or on a success whose
         * value is null.
         */
        boolean done;

        @Override
        public void onSuccess(Object response) {
            value = response;
            done = true;
        }

        @Override
        public void onFailure(String message) {
            failure = message;
            done = true;
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T call(Consumer<PersonDBCallback> call) {
        Outcome outcome = new Outcome();
        call.accept(outcome);
        await(() -> outcome.done);
        if (outcome.failure != null) {
            throw new AssertionError(outcome.failure);
        }
        return (T) outcome.value;
    }

    /**
     * The counterpart of call for expected failures: it returns the onFailure message, or null if
     * the call succeeded.
     */
    private String fail(Consumer<PersonDBCallback> call) {
        Outcome outcome = new Outcome();
        call.accept(outcome);
        await(() -> outcome.done);
        return outcome.failure;
    }

    @Test
    public void personsGroupsImagesAndSearch() throws Exception {
        JSONObject floor = new JSONObject().put("floor", 2);
        JSONObject age = new JSONObject().put("age", 30);
        PersonGroup group = call(cb -> db.createGroup("staff", floor, cb));
        call(cb -> db.createGroup("guests", cb));
        // Ann and Dee start in the staff group while Bob and Cid belong to none; the four
        // createPerson overloads cover each mix of optional metadata and group ids.
        Person ann = call(cb -> db.createPerson("Ann", age, new String[]{group.getId()}, cb));
        Person bob = call(cb -> db.createPerson("Bob", cb));
        Person cid = call(cb -> db.createPerson("Cid", new JSONObject(), cb));
        call(cb -> db.createPerson("Dee", new String[]{group.getId()}, cb));
        assertArrayEquals(new String[]{group.getId()}, ann.getGroups());

        ann.setName("Anna");
        // A successful update passes null to onSuccess.
        assertNull(call(cb -> db.updatePerson(ann, cb)));
        assertEquals("Anna", ((Person) call(cb -> db.getPerson(ann.getId(), cb))).getName());
        group.setName("team");
        call(cb -> db.updateGroup(group, cb));
        assertEquals("team", ((PersonGroup) call(cb -> db.getGroup(group.getId(), cb))).getName());

        PersonImage annImage = call(cb -> db.addPersonImage(ann.getId(), new ImageUpload(jpeg(face(1))), cb));
        call(cb -> db.addPersonImage(bob.getId(), new ImageUpload(jpeg(face(2))), cb));
        // Ann ends up with two images, face(1) and face(3), and Bob with one, face(2).
        call(cb -> db.addPersonImage(ann.getId(), new ImageUpload(jpeg(face(3))), cb));
        assertEquals(2, ((PageableItemList<?>) call(cb -> db.getPersonImages(ann.getId(), cb))).getItemsList().size());
        // At one image per page, Ann's two images fill two pages, and page 2 is the one requested.
        PageableItemList<PersonImage> second = call(cb -> db.getPersonImagesForPage(ann.getId(), 2, 1, cb));
        assertEquals(2, second.getTotalPages());
        // The stored image comes back as Base64 bytes. Once decoded, it must equal a fresh JPEG of
        // face(1), which relies on the same bitmap compressing to the same bytes each time.
        byte[] stored = call(cb -> db.getPersonImageById(ann.getId(), annImage.getId(), cb));
        assertArrayEquals(jpeg(face(1)), Base64.decode(stored, Base64.DEFAULT));

        // The counts below show that the first array is added to the group and the second removed.
        // Staff goes from Ann and Dee to Bob and Dee, after which Bob has one group and Ann none.
        call(cb -> db.editPersonsInGroup(group.getId(), new EditGroupPersonsRequest(new String[]{bob.getId()}, new String[]{ann.getId()}), cb));
        assertEquals(2, ((PageableItemList<?>) call(cb -> db.getPersonsInGroup(group.getId(), cb))).getItemsList().size());
        assertEquals(1, ((PageableItemList<?>) call(cb -> db.getPersonsInGroupForPage(group.getId(), 1, 1, cb))).getItemsList().size());
        assertEquals(1, ((PageableItemList<?>) call(cb -> db.getPersonGroups(bob.getId(), cb))).getItemsList().size());
        assertEquals(0, ((PageableItemList<?>) call(cb -> db.getPersonGroupsForPage(ann.getId(), 1, 5, cb))).getItemsList().size());
        // At this point only staff, now named team, and guests exist.
        assertEquals(2, ((PageableItemList<?>) call(cb -> db.getGroups(cb))).getItemsList().size());
        assertEquals(2, ((PageableItemList<?>) call(cb -> db.getGroupsForPage(1, 2, cb))).getItemsList().size());

        // Searching with Bob's own picture must rank Bob first with a near-perfect score.
        List<SearchPerson> found = call(cb -> db.searchPerson(new SearchPersonRequest(new ImageUpload(jpeg(face(2))), null), cb));
        assertEquals(bob.getId(), found.get(0).getId());
        assertTrue(found.get(0).getImages().get(0).getSimilarity() > 0.99);

        // Calls without a callback still run.
        db.createGroup("visitors", null);
        db.deletePerson(bob.getId(), null);
        // Without callbacks there is no completion signal. So on each pass the condition issues
        // fresh getGroups and getPerson calls, each pumping the looper itself, until the third
        // group exists and Bob is gone.
        await(() -> ((PageableItemList<?>) call(cb -> db.getGroups(cb))).getItemsList().size() == 3
                && fail(cb -> db.getPerson(bob.getId(), cb)) != null);
        call(cb -> db.deletePersonImage(ann.getId(), annImage.getId(), cb));
        call(cb -> db.deletePerson(cid.getId(), cb));
        call(cb -> db.deleteGroup(group.getId(), cb));
        // The failure text is matched in full, including the person id.
        assertEquals("Person " + cid.getId() + " not found", fail(cb -> db.getPerson(cid.getId(), cb)));
    }

    @Test
    public void eachCallReachesItsEndpointWithItsPage() {
        // The same empty array serves as both sides of the group edit.
        String[] none = {};
        // None of these ids exist in the fresh service, so each call is expected to fail. Only the
        // recorded requests are checked: one per call, in call order.
        fail(cb -> db.getPersonImagesForPage("p", 3, 20, cb));
        fail(cb -> db.getPersonImageById("p", "i", cb));
        fail(cb -> db.deletePersonImage("p", "i", cb));
        fail(cb -> db.getPersonGroups("p", cb));
        fail(cb -> db.getPersonsInGroupForPage("g", 1, 10, cb));
        fail(cb -> db.editPersonsInGroup("g", new EditGroupPersonsRequest(none, none), cb));
        fail(cb -> db.deletePerson("p", cb));
        fail(cb -> db.deleteGroup("g", cb));
        assertEquals(Arrays.asList(
                "GET /api/persons/p/images?page=3&size=20",
                "GET /api/persons/p/images/i",
                "DELETE /api/persons/p/images/i",
                "GET /api/persons/p/groups",
                "GET /api/groups/g/persons?page=1&size=10",
                "PUT /api/groups/g/persons",
                "DELETE /api/persons/p",
                "DELETE /api/groups/g"), requests);
    }

    @Test
    public void anUnreadableAnswerIsAFailure() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress to build the
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "<html>maintenance</html>".getBytes(StandardCharsets.UTF_8);
            // The answer carries a success status with an HTML body, so the test isolates a body
            // that is not JSON from any HTTP error code; org.json's parse errors name JSONObject.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            FaceSDK.Instance().setServiceUrl("http://127.0.0.1:" + server.getAddress().getPort());
            // A new database handle is taken after the URL change, so the call goes through a
            // handle obtained with the new address in place.
            IPersonDatabase broken = FaceSDK.Instance().personDatabase();
            assertTrue(fail(cb -> broken.getGroup("g", cb)).contains("JSONObject"));
        } finally {
            // stop(0) shuts the server down without waiting, and the finally block does so even
            // when the assertion fails.
            server.stop(0);
        }
    }
}
