/*
 * Builds the client-side NTLM handshake messages for Apache HttpClient with the jcifs library. It
 * first produces a Type 1 negotiate message, then a Type 3 reply computed from the server's Base64
 * Type 2 challenge. Both messages are returned Base64-encoded.
 */
package com.Tortavex.iKuihua.utils;

import java.io.IOException;

import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;
import jcifs.util.Base64;

import org.apache.http.impl.auth.NTLMEngine;
import org.apache.http.impl.auth.NTLMEngineException;

/** 用jcifs生成NTLM握手消息 */
public class JCIFSEngine implements NTLMEngine {

	public String generateType1Msg(String domain, String workstation) throws NTLMEngineException {
		Type1Message type1 = new Type1Message(Type1Message.getDefaultFlags(), domain, workstation);
		return Base64.encode(type1.toByteArray());
	}

	public String generateType3Msg(String username, String password, String domain, String workstation, String challenge)
			throws NTLMEngineException {
		Type2Message type2;
		try {
			// A challenge that cannot be parsed is rethrown as the engine exception, the only
			// checked type this interface method may throw.
			type2 = new Type2Message(Base64.decode(challenge));
		} catch (IOException e) {
			throw new NTLMEngineException("Invalid Type2 message", e);
		}
		// jcifs takes password before domain and username, which is a different order from this
		// method's parameters.
		Type3Message type3 = new Type3Message(type2, password, domain, username, workstation, 0);
		return Base64.encode(type3.toByteArray());
	}
}
