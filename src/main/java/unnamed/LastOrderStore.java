/*
 * Keeps the most recent order as JSON in the file PIOLastOrder.json. Loading returns null when the
 * file text is empty or fails to parse, and a parse failure is also logged.
 */
package unnamed;

import android.content.Context;

import print.io.beans.OrderInfo;

public class LastOrderStore {
    public static OrderInfo loadLastOrder(Context context) {
        String json = ThumbnailFiles.readString(context, "PIOLastOrder.json");
        if (StringUtils.isNotEmpty(json)) {
            try {
                return new OrderInfo(json);
            } catch (Exception e) {
                DebugLog.errorWithTag("OrderPersistence", "Loading OrderCallbackInfo FAILED");
                e.printStackTrace();
            }
        }
        return null;
    }

    public static boolean saveLastOrder(Context context, OrderInfo order) {
        // A null order writes an empty file, which loadLastOrder then reads as no order.
        String json = "";
        if (order != null) {
            json = order.toJson();
        }
        return ThumbnailFiles.writeString(context, "PIOLastOrder.json", json);
    }
}
