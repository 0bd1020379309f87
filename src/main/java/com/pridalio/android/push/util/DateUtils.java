/*
 * Converts between Date values and ISO 8601 timestamps with milliseconds. Parsing accepts a
 * trailing Z or a numeric offset and returns null when parsing fails, and formatting writes the
 * default-zone offset with a colon.
 */
package com.pridalio.android.push.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils
{
    private DateUtils() {}

    @Nullable
    public static Date dateFromIso8601String( @NonNull final String string )
    {
        final DateFormat dateFormat;
        // The "Z" is matched as a literal, so such times are read in UTC; an explicit offset
        // overrides the default time zone.
        if ( string.endsWith( "Z" ) ) {
            dateFormat = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH );
            dateFormat.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
        } else {
            dateFormat = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSSZZZ", Locale.ENGLISH );
            dateFormat.setTimeZone( TimeZone.getDefault() );
        }

        Date date = null;
        try {
            String fixedString = string;
            // A 29-character string with a colon at index 26 has an offset such as +09:00, as in
            // 2017-01-02T03:04:05.678+09:00, and SimpleDateFormat's Z pattern reads only +0900, so
            // the colon is cut out.
            if ( string.length() == 29 && string.substring( 26, 27 ).equals( ":" ) ) {
                fixedString = string.substring( 0, 26 ) + string.substring( 27 );
            }
            date = dateFormat.parse( fixedString );
        } catch ( final ParseException ignored ) {
        }
        return date;
    }

    @NonNull
    public static String toStringFromUtcTime( final Date date )
    {
        final DateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSSZZZ", Locale.ENGLISH );
        dateFormat.setTimeZone( TimeZone.getDefault() );
        final String stringDate = dateFormat.format( date );
        // Z gives a five-character offset such as +0900 starting at index 23, so index 26 falls
        // between its hours and minutes, and inserting a colon there gives +09:00.
        return stringDate.substring( 0, 26 ) + ":" + stringDate.substring( 26 );
    }
}
