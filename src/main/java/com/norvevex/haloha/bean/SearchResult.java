/*
 * Holds one search response split into three sections (works, studios and people), each with its
 * own list and paging object. The isXMoreThen3 checks tell a caller whether a section has more
 * than three entries without testing each level for null first.
 */
package com.norvevex.haloha.bean;

import java.util.ArrayList;

public class SearchResult {
    private WorkResult works;
    /**
     * Studio results reuse WorkResult, so studios arrive as Work entries rather than as a separate
     * studio type.
     */
    private WorkResult studio;
    private UserResult person;

    /**
     * True only when person, its list and at least four entries are all present. A list of 3 gives
     * false and 4 gives true; a missing section or list gives false instead of throwing.
     */
    public boolean isUserMoreThen3(){
        return person != null && person.getList() != null && person.getList().size() > 3;
    }

    public boolean isStudioMoreThen3(){
        return studio != null && studio.getList() != null && studio.getList().size() > 3;
    }

    public boolean isWorkMoreThen3(){
        return works != null && works.getList() != null && works.getList().size() > 3;
    }

    public WorkResult getWorks() {
        return works;
    }

    public void setWorks(WorkResult works) {
        this.works = works;
    }

    public WorkResult getStudio() {
        return studio;
    }

    public void setStudio(WorkResult studio) {
        this.studio = studio;
    }

    public UserResult getPerson() {
        return person;
    }

    public void setPerson(UserResult person) {
        this.person = person;
    }

    /**
     * One section's entries plus its Page object; either may be null when not set.
     */
    public static class WorkResult{
        private ArrayList<Work> list;
        private Page paging;

        public Page getPaging() {
            return paging;
        }

        public void setPaging(Page paging) {
            this.paging = paging;
        }

        public ArrayList<Work> getList() {
            return list;
        }

        public void setList(ArrayList<Work> list) {
            this.list = list;
        }
    }

    /**
     * Same shape as WorkResult, but listing UserInfo entries for the people section.
     */
    public static class UserResult{
        private ArrayList<UserInfo> list;
        private Page paging;

        public Page getPaging() {
            return paging;
        }

        public void setPaging(Page paging) {
            this.paging = paging;
        }

        public ArrayList<UserInfo> getList() {
            return list;
        }

        public void setList(ArrayList<UserInfo> list) {
            this.list = list;
        }
    }
}
