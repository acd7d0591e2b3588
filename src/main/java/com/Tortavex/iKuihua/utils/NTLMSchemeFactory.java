/*
 * Hands out a new NTLMScheme built on a JCIFSEngine for every call and ignores the given
 * parameters.
 */
package com.Tortavex.iKuihua.utils;

import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthSchemeFactory;
import org.apache.http.impl.auth.NTLMScheme;
import org.apache.http.params.HttpParams;

public class NTLMSchemeFactory implements AuthSchemeFactory {

    public AuthScheme newInstance(final HttpParams params) {

        return new NTLMScheme(new JCIFSEngine());
    }
}
