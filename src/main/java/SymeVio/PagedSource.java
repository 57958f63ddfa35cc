package SymeVio;

/**
 * A cursor source that is read page by page.
 */
public interface PagedSource {
    boolean isPaged();

    /**
     * True when no page follows the current one.
     */
    boolean isLastPage();

    int getPageSize();

    void setPageSize(int pageSize);
}
