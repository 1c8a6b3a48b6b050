/*
 * Sends one person-database request and converts the reply into the model object the caller
 * expects. The integer type given at construction tells parseResponse how to read the reply. It
 * can yield a single Person, PersonImage or PersonGroup, a paged list of those, a search result
 * list, or the raw text as UTF-8 bytes. send forwards the request to the RequestSender, and
 * handleResult runs when the reply arrives. handleResult reports failures with a message and
 * successes with the parsed object. PersonDatabaseImpl creates one handler per request, and a
 * handler holds nothing beyond its type and its sender.
 */
package com.ralnevio.facesdk.api;

import com.ralnevio.facesdk.FaceSDK;
import com.ralnevio.facesdk.callback.PersonDBCallback;
import com.ralnevio.facesdk.model.results.person.PageableItemList;
import com.ralnevio.facesdk.model.results.person.Person;
import com.ralnevio.facesdk.model.results.person.PersonGroup;
import com.ralnevio.facesdk.model.results.person.PersonImage;
import com.ralnevio.facesdk.model.results.person.SearchPerson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PersonDbRequestHandler {

    /**
     * Values 0 to 7 select a parser. Any other value makes every successful reply arrive as null.
     */
    final int requestType;
    final RequestSender client;

    public PersonDbRequestHandler(int requestType, RequestSender sender) {
        this.requestType = requestType;
        client = sender;
    }

    public final void send(ApiRequest request, final PersonDBCallback callback) {
        client.sendRequest(request, response -> handleResult(callback, response));
    }

    /**
     * A failed response with no body gets a fixed message; any other failed response gets its own
     * error message. A successful response is parsed even when the callback is null. Any exception
     * thrown while parsing, JSON or otherwise, is logged and turned into onFailure with the
     * exception's message.
     */
    private void handleResult(PersonDBCallback callback, ApiResponse response) {
        boolean isSuccess = response.success;

        if (!isSuccess) {
            if (response.response == null) {
                isSuccess = false;
                if (callback != null)
                    callback.onFailure("Response json in null");
            } else {
                String errorMessage = response.getErrorMessage();
                if (callback != null)
                    callback.onFailure(errorMessage);
            }
        }

        if (!isSuccess)
            return;

        try {
            final Object result = parseResponse(response.response);
            if (callback != null)
                callback.onSuccess(result);
        } catch (Exception e) {
            FaceSDK.Instance().LOG.e(e);
            if (callback != null)
                callback.onFailure(e.getMessage());
        }
    }

    /**
     * A null body returns null for every type, so a successful reply without a body reaches the
     * callback as onSuccess(null).
     */
    protected final Object parseResponse(String json) throws JSONException {
        if (json == null) {
            return null;
        }

        switch (requestType) {
            case 0:
                return Person.fromJSONObject(new JSONObject(json));
            case 1:
                // All three paged cases follow one pattern. A missing items array gives an empty
                // list, entries for which the model parser returns null are skipped, and
                // totalPages and page default to 0 when absent. For example,
                // {"items":[{...},{...}],"totalPages":3,"page":1} yields two items on page 1 of 3.
                PageableItemList<Person> personList = new PageableItemList<>();
                List<Person> persons = new ArrayList<>();
                // jsonObject and array are declared in this case and only reassigned in later
                // cases, because all the cases share one switch scope. Moving or removing this
                // case would break the declarations that the later cases rely on.
                JSONObject jsonObject = new JSONObject(json);
                JSONArray array = jsonObject.optJSONArray("items");

                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        Person person = Person.fromJSONObject(array.optJSONObject(i));
                        if (person != null)
                            persons.add(person);
                    }
                }

                personList.setItemsList(persons);
                personList.setTotalPages(jsonObject.optInt("totalPages"));
                personList.setPage(jsonObject.optInt("page"));
                return personList;
            case 2:
                PageableItemList<PersonImage> pageableImagesList = new PageableItemList<>();
                List<PersonImage> images = new ArrayList<>();
                jsonObject = new JSONObject(json);
                array = jsonObject.optJSONArray("items");

                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        PersonImage image = PersonImage.fromJSONObject(array.optJSONObject(i));
                        if (image != null)
                            images.add(image);
                    }
                }

                pageableImagesList.setItemsList(images);
                pageableImagesList.setTotalPages(jsonObject.optInt("totalPages"));
                pageableImagesList.setPage(jsonObject.optInt("page"));
                return pageableImagesList;
            case 3:
                return PersonImage.fromJSONObject(new JSONObject(json));
            case 4:
                PageableItemList<PersonGroup> personGroupsList = new PageableItemList<>();
                List<PersonGroup> personGroups = new ArrayList<>();
                jsonObject = new JSONObject(json);
                array = jsonObject.optJSONArray("items");

                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        PersonGroup personGroup = PersonGroup.fromJSONObject(array.optJSONObject(i));
                        if (personGroup != null)
                            personGroups.add(personGroup);
                    }
                }

                personGroupsList.setItemsList(personGroups);
                personGroupsList.setTotalPages(jsonObject.optInt("totalPages"));
                personGroupsList.setPage(jsonObject.optInt("page"));
                return personGroupsList;
            case 5:
                return PersonGroup.fromJSONObject(new JSONObject(json));
            case 6:
                List<SearchPerson> searchedPersons = new ArrayList<>();
                jsonObject = new JSONObject(json);
                // Search replies are read from a persons array rather than items, and carry no
                // page counts.
                array = jsonObject.optJSONArray("persons");

                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        SearchPerson searchPerson = SearchPerson.fromJSONObject(array.optJSONObject(i));
                        if (searchPerson != null)
                            searchedPersons.add(searchPerson);
                    }
                }
                return searchedPersons;
            case 7:
                // The body is converted to UTF-8 bytes and is never parsed as JSON.
                return Utf8Encoder.toUtf8Bytes(json);
            default:
                return null;
        }
    }
}
