/* Stand-in for the Facebook SDK's SessionLoginBehavior (a sign-in service, not rebuilt). */
package com.facebook;

public enum SessionLoginBehavior { SSO_WITH_FALLBACK, SSO_ONLY, SUPPRESS_SSO }
