package server;

import org.json.JSONObject;

/**
 * Purchase paths of the stand-in server. It cannot check the store's signature; it verifies what it
 * can: the store data the app forwards must name the order and the sku the app sent, and an order
 * belongs to the first user who sends it.
 */
final class PaymentApi {

    static final long YEAR = 365L * 24 * 60 * 60 * 1000;

    static void register() {
        // A verified order makes the user VIP for a year from its purchase time.
        Server.route("v2_2/payment/verify_order", true, request -> {
            JSONObject data = new JSONObject(request.param("data"));
            String order = request.param("transaction_id");
            if (!order.equals(data.optString("orderId")) || !request.param("sku").equals(data.optString("productId"))
                    || request.param("signature").isEmpty()) {
                throw new Server.ApiError(Server.INVALID_PARAMETERS, "The purchase could not be verified");
            }
            Long owner = Server.state.orders.putIfAbsent(order, request.user.id);
            if (owner != null && owner != request.user.id) {
                throw new Server.ApiError(Server.INVALID_PARAMETERS, "This purchase belongs to another account");
            }
            request.user.vipProductType = request.param("payment_product_type");
            request.user.vipEndAt = data.optLong("purchaseTime", System.currentTimeMillis()) + YEAR;
            return new JSONObject().put("user", request.user.toJson()).put("has_paid", owner != null);
        });
        // A verified order brings back the account it belongs to. Another device gets that account's
        // session only when it is a guest, which has no other way in; an email account is signed in to
        // with its email. An order nobody verified restores nothing.
        Server.route("v2_2/payment/restore", true, request -> {
            JSONObject data = new JSONObject(request.param("data"));
            if (request.param("signature").isEmpty()) {
                throw new Server.ApiError(Server.INVALID_PARAMETERS, "The purchase could not be verified");
            }
            Long owner = Server.state.orders.get(data.optString("orderId"));
            if (owner == null) return new JSONObject();
            State.User user = Server.state.user(owner);
            if (owner == request.user.id) return new JSONObject().put("user", user.toJson());
            for (AccountApi.Account account : Server.state.accounts.values()) {
                if (account.user == user) return new JSONObject().put("user", user.toJson());
            }
            return UserApi.session(user);
        });
    }
}
