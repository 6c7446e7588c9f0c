package com.torrotro.xlplatform.coc.dto;

/**
 * Where a change came from in source control: the commit, its author and the remote.
 */
public class SCMTraceabilityData {

    private final String kind;
    private final String commit;
    private final String author;
    private final String remote;

    public SCMTraceabilityData(String kind, String commit, String author, String remote) {
        this.kind = kind;
        this.commit = commit;
        this.author = author;
        this.remote = remote;
    }

    public String getKind() {
        return kind;
    }

    public String getCommit() {
        return commit;
    }

    public String getAuthor() {
        return author;
    }

    public String getRemote() {
        return remote;
    }
}
