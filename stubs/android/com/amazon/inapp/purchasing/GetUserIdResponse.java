/* Stand-in for Amazon in-app purchasing v1's GetUserIdResponse. */
package com.amazon.inapp.purchasing;

public class GetUserIdResponse {
    public enum GetUserIdRequestStatus { SUCCESSFUL, FAILED }

    private final String userId;

    GetUserIdResponse(String userId) { this.userId = userId; }

    /**
     * Always SUCCESSFUL in this stub; the Amazon SDK can report FAILED.
     */
    public GetUserIdRequestStatus getUserIdRequestStatus() { return GetUserIdRequestStatus.SUCCESSFUL; }

    public String getUserId() { return userId; }
}
