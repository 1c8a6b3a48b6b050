/*
 * Declares the person database operations as methods that return nothing and hand their outcome to
 * the PersonDBCallback passed last. Create and search calls take a name, an optional metadata JSON
 * object and optional group ids, or a request object, while read calls come in two forms: one
 * taking only an id, and a paged one that adds page and pageSize.
 */
package com.ralnevio.facesdk;

import com.ralnevio.facesdk.callback.PersonDBCallback;
import com.ralnevio.facesdk.model.results.person.Person;
import com.ralnevio.facesdk.model.results.person.PersonGroup;
import com.ralnevio.facesdk.request.person.EditGroupPersonsRequest;
import com.ralnevio.facesdk.request.person.ImageUpload;
import com.ralnevio.facesdk.request.person.SearchPersonRequest;

import org.json.JSONObject;

/**
 * The person database of the face service: persons, groups, their images, and search by face.
 * Every call answers through its callback on the caller's looper.
 */
public interface IPersonDatabase {
    void addPersonImage(String personId, ImageUpload image, PersonDBCallback callback);

    /**
     * The name-only overload takes no metadata object.
     */
    void createGroup(String name, PersonDBCallback callback);

    void createGroup(String name, JSONObject metadata, PersonDBCallback callback);

    /**
     * The four createPerson overloads cover each pairing of optional metadata and optional group
     * ids.
     */
    void createPerson(String name, PersonDBCallback callback);

    void createPerson(String name, JSONObject metadata, PersonDBCallback callback);

    void createPerson(String name, JSONObject metadata, String[] groupIds, PersonDBCallback callback);

    void createPerson(String name, String[] groupIds, PersonDBCallback callback);

    void deleteGroup(String id, PersonDBCallback callback);

    void deletePerson(String id, PersonDBCallback callback);

    void deletePersonImage(String personId, String imageId, PersonDBCallback callback);

    /**
     * Adding and removing group members is described by the request object, not by separate
     * arguments.
     */
    void editPersonsInGroup(String groupId, EditGroupPersonsRequest request, PersonDBCallback callback);

    void getGroup(String id, PersonDBCallback callback);

    void getGroups(PersonDBCallback callback);

    /**
     * Paged form of getGroups; the unpaged form takes no page or pageSize.
     */
    void getGroupsForPage(int page, int pageSize, PersonDBCallback callback);

    void getPerson(String id, PersonDBCallback callback);

    void getPersonGroups(String id, PersonDBCallback callback);

    void getPersonGroupsForPage(String id, int page, int pageSize, PersonDBCallback callback);

    void getPersonImageById(String personId, String imageId, PersonDBCallback callback);

    void getPersonImages(String id, PersonDBCallback callback);

    void getPersonImagesForPage(String id, int page, int pageSize, PersonDBCallback callback);

    void getPersonsInGroup(String id, PersonDBCallback callback);

    void getPersonsInGroupForPage(String id, int page, int pageSize, PersonDBCallback callback);

    /**
     * Search criteria come in a single request object, not as separate arguments.
     */
    void searchPerson(SearchPersonRequest request, PersonDBCallback callback);

    /**
     * Updates take the whole PersonGroup or Person object instead of an id and separate fields.
     */
    void updateGroup(PersonGroup group, PersonDBCallback callback);

    void updatePerson(Person person, PersonDBCallback callback);
}
