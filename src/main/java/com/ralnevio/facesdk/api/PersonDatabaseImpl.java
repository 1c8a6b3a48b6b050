/*
 * Implements person and group database operations by turning each call into an ApiRequest and
 * passing it to the RequestSender set through setClient. Every method fills in a numeric command
 * code. Depending on the operation, it also sets an id, a JSON payload and paging fields. Calls
 * that return data hand the request to a new PersonDbRequestHandler, whose type number picks the
 * parser for the reply. The callback then gets a Person, PersonGroup, PersonImage, paged list,
 * search list or bytes. Deletes, edits and updates send directly instead, and report only success
 * with null or failure with the response's error message.
 */
package com.ralnevio.facesdk.api;

import com.ralnevio.facesdk.FaceSDK;
import com.ralnevio.facesdk.IPersonDatabase;
import com.ralnevio.facesdk.callback.PersonDBCallback;
import com.ralnevio.facesdk.model.results.person.Person;
import com.ralnevio.facesdk.model.results.person.PersonGroup;
import com.ralnevio.facesdk.request.person.EditGroupPersonsRequest;
import com.ralnevio.facesdk.request.person.ImageUpload;
import com.ralnevio.facesdk.request.person.SearchPersonRequest;

import org.json.JSONObject;

public final class PersonDatabaseImpl implements IPersonDatabase {

    /**
     * This field is null until setClient runs, and every operation calls through it. setClient
     * must therefore be called first, or the call throws NullPointerException.
     */
    private RequestSender client;

    /**
     * Takes an ApiClient, which must implement RequestSender for this assignment to compile.
     */
    public void setClient(ApiClient client) {
        this.client = client;
    }

    @Override
    public void addPersonImage(String personId, ImageUpload image, final PersonDBCallback callback) {

        ApiRequest apiRequest = new ApiRequest();
        apiRequest.command = 6;
        apiRequest.id = personId;

        // Without an image the payload stays unset. With an image it becomes an object holding the
        // image under the key image. If toJsonObject throws, the error is logged and the payload
        // is sent as an empty JSON object.
        if (image != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("image", image.toJsonObject());
            } catch (Exception e) {
                FaceSDK.Instance().LOG.e(e);
            }

            apiRequest.payload = json.toString();
        }

        // Parser type 3 turns the reply into a single PersonImage.
        new PersonDbRequestHandler(3, client).send(apiRequest, callback);
    }

    @Override
    public void createGroup(String name, final PersonDBCallback callback) {

        ApiRequest apiRequest = new ApiRequest();
        // Both createGroup overloads send command 12 with parser type 5, so the reply is parsed as
        // one PersonGroup. They differ only in whether the builder also receives metadata.
        apiRequest.command = 12;

        PersonGroup.RequestBuilder builder = new PersonGroup.RequestBuilder()
                .withName(name);

        apiRequest.payload = builder.build();

        new PersonDbRequestHandler(5, client).send(apiRequest, callback);
    }

    @Override
    public void createGroup(String name, JSONObject metadata, final PersonDBCallback callback) {

        ApiRequest apiRequest = new ApiRequest();
        apiRequest.command = 12;

        PersonGroup.RequestBuilder builder = new PersonGroup.RequestBuilder()
                .withName(name)
                .withMetadata(metadata);

        apiRequest.payload = builder.build();

        new PersonDbRequestHandler(5, client).send(apiRequest, callback);
    }

    @Override
    public void createPerson(String name, final PersonDBCallback callback) {
        ApiRequest apiRequest = new ApiRequest();
        // All four createPerson overloads send command 2 with parser type 0, which yields a single
        // Person. Only the builder fields differ; this overload supplies the name alone.
        apiRequest.command = 2;

        Person.RequestBuilder builder = new Person.RequestBuilder()
                .withName(name);

        apiRequest.payload = builder.build();
        new PersonDbRequestHandler(0, client).send(apiRequest, callback);
    }

    @Override
    public void createPerson(String name, JSONObject metadata, final PersonDBCallback callback) {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.command = 2;

        Person.RequestBuilder builder = new Person.RequestBuilder()
                .withName(name)
                .withMetadata(metadata);

        apiRequest.payload = builder.build();
        new PersonDbRequestHandler(0, client).send(apiRequest, callback);
    }

    @Override
    public void createPerson(String name, JSONObject metadata, String[] groupIds, final PersonDBCallback callback) {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.command = 2;

        Person.RequestBuilder builder = new Person.RequestBuilder()
                .withName(name)
                .withMetadata(metadata)
                .withGroups(groupIds);

        apiRequest.payload = builder.build();
        new PersonDbRequestHandler(0, client).send(apiRequest, callback);
    }

    @Override
    public void createPerson(String name, String[] groupIds, final PersonDBCallback callback) {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.command = 2;

        Person.RequestBuilder builder = new Person.RequestBuilder()
                .withName(name)
                .withGroups(groupIds);

        apiRequest.payload = builder.build();
        new PersonDbRequestHandler(0, client).send(apiRequest, callback);
    }

    @Override
    public void deleteGroup(String id, final PersonDBCallback callback) {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.command = 14;
        apiRequest.id = id;

        // The request is sent directly rather than through PersonDbRequestHandler because nothing
        // in the reply is parsed. The callback learns only success, or the error message.
        client.sendRequest(apiRequest, response -> handleDeleteGroupResult(callback, response));
    }

    /**
     * All the result-only handlers in this class follow this shape. A null callback drops the
     * result, a failed response forwards getErrorMessage, and success is reported as
     * onSuccess(null). Unlike PersonDbRequestHandler, no separate message is produced for a failed
     * response with a null body.
     */
    private static void handleDeleteGroupResult(PersonDBCallback callback, ApiResponse response) {
        if (callback == null)
            return;

        if (!response.success) {
            callback.onFailure(response.getErrorMessage());
            return;
        }

        callback.onSuccess(null);
    }

    @Override
    public void deletePerson(String id, final PersonDBCallback callback) {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.command = 4;
        apiRequest.id = id;

        client.sendRequest(apiRequest, response -> handleDeletePersonResult(callback, response));
    }

    private static void handleDeletePersonResult(PersonDBCallback callback, ApiResponse response) {
        if (callback == null)
            return;

        if (!response.success) {
            callback.onFailure(response.getErrorMessage());
            return;
        }

        callback.onSuccess(null);
    }

    @Override
    public void deletePersonImage(String personId, String imageId, final PersonDBCallback callback) {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.command = 8;
        // The person and image ids are joined with an underscore, so "p1" and "i9" give "p1_i9". A
        // null part appears as the text null.
        apiRequest.id = personId + "_" + imageId;

        client.sendRequest(apiRequest, response -> handleDeletePersonImageResult(callback, response));
    }

    private static void handleDeletePersonImageResult(PersonDBCallback callback, ApiResponse response) {
        if (callback == null)
            return;

        if (!response.success) {
            callback.onFailure(response.getErrorMessage());
            return;
        }

        callback.onSuccess(null);
    }

    @Override
    public void editPersonsInGroup(String groupId, EditGroupPersonsRequest request, final PersonDBCallback callback) {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.id = groupId;
        apiRequest.command = 16;
        // request must be non-null, because toJson is called on it directly.
        apiRequest.payload = request.toJson();

        client.sendRequest(apiRequest, response -> handleEditPersonsInGroupResult(callback, response));
    }

    private static void handleEditPersonsInGroupResult(PersonDBCallback callback, ApiResponse response) {
        if (callback == null)
            return;

        if (response.success)
            callback.onSuccess(null);
        else
            callback.onFailure(response.getErrorMessage());
    }

    @Override
    public void getGroup(String id, final PersonDBCallback callback) {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.command = 15;
        apiRequest.id = id;

        // Parser type 5 returns one PersonGroup, the same shape that createGroup yields.
        new PersonDbRequestHandler(5, client).send(apiRequest, callback);
    }

    @Override
    public void getGroups(final PersonDBCallback callback) {
        ApiRequest apiRequest = new ApiRequest();
        // getGroups and getGroupsForPage share command 10 and parser type 4, a paged PersonGroup
        // list. This method leaves page and pageSize at whatever values ApiRequest starts with.
        apiRequest.command = 10;

        new PersonDbRequestHandler(4, client).send(apiRequest, callback);
    }

    @Override
    public void getGroupsForPage(int page, int pageSize, final PersonDBCallback callback) {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.command = 10;
        apiRequest.page = page;
        apiRequest.pageSize = pageSize;

        new PersonDbRequestHandler(4, client).send(apiRequest, callback);
    }

    @Override
    public void getPerson(String id, final PersonDBCallback callback) {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.command = 1;
        apiRequest.id = id;

        // Parser type 0 yields a single Person.
        new PersonDbRequestHandler(0, client).send(apiRequest, callback);
    }

    @Override
    public void getPersonGroups(String id, final PersonDBCallback callback) {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.command = 9;
        apiRequest.id = id;

        // Parser type 4 gives a paged PersonGroup list, the same shape that getGroups returns.
        new PersonDbRequestHandler(4, client).send(apiRequest, callback);
    }

    @Override
    public void getPersonGroupsForPage(String id, int page, int pageSize, final PersonDBCallback callback) {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.command = 9;
        apiRequest.id = id;
        apiRequest.page = page;
        apiRequest.pageSize = pageSize;

        new PersonDbRequestHandler(4, client).send(apiRequest, callback);
    }

    @Override
    public void getPersonImageById(String personId, String imageId, final PersonDBCallback callback) {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.command = 7;
        apiRequest.id = personId + "_" + imageId;

        // Parser type 7 does no JSON parsing: the callback receives the reply text as UTF-8 bytes.
        new PersonDbRequestHandler(7, client).send(apiRequest, callback);
    }

    @Override
    public void getPersonImages(String id, final PersonDBCallback callback) {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.command = 5;
        apiRequest.id = id;

        // Parser type 2 builds a paged PersonImage list. The ForPage variant differs only in
        // setting page and pageSize.
        new PersonDbRequestHandler(2, client).send(apiRequest, callback);
    }

    @Override
    public void getPersonImagesForPage(String id, int page, int pageSize, final PersonDBCallback callback) {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.command = 5;
        apiRequest.id = id;
        apiRequest.pageSize = pageSize;
        apiRequest.page = page;

        new PersonDbRequestHandler(2, client).send(apiRequest, callback);
    }

    @Override
    public void getPersonsInGroup(String id, final PersonDBCallback callback) {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.command = 11;
        apiRequest.id = id;

        // Parser type 1 builds a paged Person list.
        new PersonDbRequestHandler(1, client).send(apiRequest, callback);
    }

    @Override
    public void getPersonsInGroupForPage(String id, int page, int pageSize, final PersonDBCallback callback) {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.command = 11;
        apiRequest.id = id;
        apiRequest.page = page;
        apiRequest.pageSize = pageSize;

        new PersonDbRequestHandler(1, client).send(apiRequest, callback);
    }

    @Override
    public void searchPerson(SearchPersonRequest request, final PersonDBCallback callback) {

        // A null request returns without sending anything and without calling the callback, so the
        // caller gets no answer.
        if (request == null)
            return;

        ApiRequest apiRequest = new ApiRequest();
        apiRequest.command = 17;
        apiRequest.payload = request.toJson();

        // Parser type 6 returns a plain List of SearchPerson with no paging fields.
        new PersonDbRequestHandler(6, client).send(apiRequest, callback);
    }

    @Override
    public void updateGroup(PersonGroup group, final PersonDBCallback callback) {
        ApiRequest apiRequest = new ApiRequest();
        // group must be non-null. Its own id addresses the request, and its whole JSON form
        // becomes the payload.
        apiRequest.id = group.getId();
        apiRequest.command = 13;
        apiRequest.payload = group.toJson();

        client.sendRequest(apiRequest, response -> handleUpdateGroupResult(callback, response));
    }

    private static void handleUpdateGroupResult(PersonDBCallback callback, ApiResponse response) {
        if (callback == null)
            return;

        if (response.success)
            callback.onSuccess(null);
        else
            callback.onFailure(response.getErrorMessage());
    }

    @Override
    public void updatePerson(Person person, final PersonDBCallback callback) {
        ApiRequest apiRequest = new ApiRequest();
        // As in updateGroup, both the id and the full JSON come from the object, and the reply is
        // reported only as success or failure.
        apiRequest.id = person.getId();
        apiRequest.command = 3;
        apiRequest.payload = person.toJson();

        client.sendRequest(apiRequest, response -> handleUpdatePersonResult(callback, response));
    }

    private static void handleUpdatePersonResult(PersonDBCallback callback, ApiResponse response) {
        if (callback == null)
            return;

        if (!response.success) {
            callback.onFailure(response.getErrorMessage());
            return;
        }

        callback.onSuccess(null);
    }
}
