package com.pridalio.android.push.util;

import android.support.annotation.Nullable;

import com.pridalio.android.http.HttpResponse;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ToStringUtils
{
    private ToStringUtils() { }

    /**
     * Returns an error message converted from the specified HTTP Response.
     *
     * @param response HTTP response
     * @return Error message
     */
    public static String httpErrorMessage( final HttpResponse response )
    {
        String responseBody = response.getBody();
        if ( responseBody == null ) {
            responseBody = "(empty)";
        }
        // A null body shows as "(empty)". The output looks like "(404) Not Found", with the body
        // on the next line.
        return String.format( Locale.getDefault(), "(%d) %s\n%s", response.getCode(), response.getMessage(), responseBody );
    }

    /**
     * Converts nested JSON data to printable string
     */
    public static Object nestedToString( @Nullable final Object object )
    {
        // Returns a JSONObject when the text of the object parses as one, and otherwise the text
        // itself. Null becomes the string "null", so the result is never null.
        Object jsonObj;
        if ( object == null ) {
            jsonObj = JSONObject.NULL.toString();
        } else {
            try {
                jsonObj = new JSONObject( object.toString() );
            } catch ( final JSONException e ) {
                jsonObj = object.toString();
            }
        }
        return jsonObj;
    }

    /**
     * Returns a nicely formatted string for the specified JSON object.
     *
     * @param json JSONObject
     * @return JSON string
     */
    public static String toString( @Nullable final JSONObject json )
    {
        String jsonStr;
        try {
            // Indents by two spaces. If that throws, the compact form is used instead; a null json
            // never reaches the fallback.
            jsonStr = json == null ?
                    JSONObject.NULL.toString() : json.toString( 2 );
        } catch ( final JSONException e ) {
            jsonStr = json.toString();
        }
        return jsonStr;
    }
}
