// Stand-in for the push SDK's missing part: a date attribute.
package co.ralbevio.mobile.push.sdk.api.attribute;

import java.util.Date;

public class DateAttribute extends Attribute {

    public DateAttribute(String key, Date value) {
        super(key, "date", value);
    }
}
