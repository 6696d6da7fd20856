/*
 * Builds the order-creation JSON body by hand, and undoes string-embedded JSON in a response.
 * getOrderString writes each attendee as an object whose keys are chosen by field position. It
 * then serializes the scalar order fields with JSONObject, cuts off the closing brace, and appends
 * an "attendences" array.
 */
package com.raldadex.permit.http;

import android.text.TextUtils;

import com.raldadex.permit.http.request.CreateOrderWithFile;

import quabelia.architecture.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpParams {

    public static final String getOrderString(CreateOrderWithFile createOrderWithFile) {
        String str = "";
        try {
            String orderString = "[";
            int size = createOrderWithFile.attendences.size();
            for (int i = 0; i < size; i++) {
                String people = "{";
                // Each attendee is a positional list: index 0 becomes real_name, 1 becomes
                // cell_phone and 2 becomes email; any later index keeps the default key real_name.
                int sizeLength = createOrderWithFile.attendences.get(i).size();
                for (int j = 0; j < sizeLength; j++) {
                    String key = "real_name";
                    switch (j) {
                        case 0:
                            key = "real_name";
                            break;

                        case 1:
                            key = "cell_phone";
                            break;

                        case 2:
                            key = "email";
                            break;
                    }
                    // String.valueOf makes a null field the text "null", and JSONObject.quote
                    // escapes it. For example, ["A","1","e"] gives
                    // {"real_name":"A","cell_phone":"1","email":"e"}.
                    people = new StringBuilder(people).append("\"").append(key).append("\":").append(JSONObject.quote(String.valueOf(createOrderWithFile.attendences.get(i).get(j)))).append((j == (sizeLength - 1)) ? "}" : ",").toString();
                }
                // An attendee with no fields would otherwise stay as a lone "{", so it is replaced
                // with "{}".
                if (sizeLength == 0) {
                    people = "{}";
                }
                orderString = new StringBuilder(orderString).append(people).append((i == (size - 1)) ? "]" : ",").toString();
            }
            // With no attendees the array would stay as "[", so it is set to "[]".
            if (size == 0) {
                orderString = "[]";
            }
            JSONObject object = new JSONObject();
            object.put("start_day", createOrderWithFile.start_day);
            object.put("number", createOrderWithFile.number);
            object.put("sub_resource_id", createOrderWithFile.sub_resource_id);
            object.put("memo", createOrderWithFile.user_memo);
            object.put("twp_order_id", createOrderWithFile.twp_order_id);
            object.put("login_string", createOrderWithFile.login_string);
            object.put("user_id", createOrderWithFile.user_id);
            str = object.toString();
            // 去掉结尾的 "}"，以便追加 attendences 数组
            str = str.substring(0, str.lastIndexOf("}")) + ",";
            // The result is the order object followed by ,"attendences":[...] and a closing brace.
            str = new StringBuilder(str).append("\"attendences\":").append(orderString).append("}").toString();
        } catch (JSONException e) {
            LogUtils.defaultLog(e);
        }
        // Returns "" if JSONException is thrown before str is assigned.
        return str;
    }

    public static final String hashToJson(String head) {
        // Unwraps JSON that was sent as a quoted string: "{ becomes {, }" becomes }, and \"
        // becomes ". For example, "x":"{\"a\":1}" turns into "x":{"a":1}. Null or empty input is
        // returned unchanged.
        return !TextUtils.isEmpty(head) ? head.replaceAll("\"\\{", "\\{").replaceAll("\\}\"", "\\}").replaceAll("\\\\\"", "\"") : head;
    }
}
