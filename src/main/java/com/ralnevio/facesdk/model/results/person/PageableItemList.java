package com.ralnevio.facesdk.model.results.person;

import java.util.List;

/**
 * One page of a list answered by the person database, with its number and the number of pages.
 */
public final class PageableItemList<T> {

    private List<T> itemsList;
    private int page;
    private int totalPages;

    public List<T> getItemsList() {
        return itemsList;
    }

    public void setItemsList(List<T> itemsList) {
        this.itemsList = itemsList;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }
}
