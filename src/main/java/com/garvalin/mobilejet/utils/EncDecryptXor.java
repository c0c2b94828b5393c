/*
 * Scrambles strings by XORing their bytes with a repeating key and Base64-encoding the result.
 * decrypt reverses the Base64 and XOR steps, then URL-decodes the text.
 */
package com.garvalin.mobilejet.utils;

import com.garvalin.mobilejet.pay.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class EncDecryptXor {
	
	
    public static String decrypt(String jsondata, String key) throws UnsupportedEncodingException{  
    byte[] decode = Base64.decode(jsondata);
    byte[] newcode = new byte[decode.length];
    int keylen = key.length();
    byte[] ch = key.getBytes();
    for(int i=0; i<decode.length; i++){
            int index = i%keylen;
            byte b = (byte)(decode[i]^ch[index]);
            newcode[i] = b;
    }

    return URLDecoder.decode(new String(newcode,"UTF-8"));  

}
    
    public static String encrypt(String jsondata, String key)throws UnsupportedEncodingException {
        byte[] jsondataBytes = jsondata.getBytes();
    byte[] keyBytes = key.getBytes();
    byte[] newjsByte = new byte[jsondataBytes.length];
    for(int i=0; i<jsondataBytes.length; i++){
            // The key repeats over the data: with a 2-byte key, data bytes 0 to 4 are XORed with
            // key bytes 0, 1, 0, 1, 0.
            int index = i%keyBytes.length;
            byte b = (byte)(jsondataBytes[i]^keyBytes[index]);
            newjsByte[i] = b;
    }
    String encode = Base64.encode(newjsByte);
    return encode;
}

}
