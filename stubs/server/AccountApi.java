package server;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Email accounts of the stand-in server: sign up, sign in, and a forgotten password reset through a
 * verification code. An account is a user of its own, found by its email, that keeps a salted
 * password hash; signing in does not carry a guest's items over. The code that a real server
 * would mail is written to this server's log (standard output) instead.
 */
final class AccountApi {

    static final int EMAIL_NOT_EXIST = 6;
    static final int WRONG_PASSWORD = 7;

    /** The user an email signs in to, and the salted hash of its password. */
    static final class Account {
        final State.User user;
        byte[] salt;
        byte[] hash;

        Account(State.User user) {
            this.user = user;
        }
    }

    private static final SecureRandom random = new SecureRandom();
    static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    static void register() {
        Server.route("v2_2/user/check_email_exist", false, request ->
                new JSONObject().put("exist", Server.state.accounts.containsKey(email(request))));

        // Signs up a new account when is_register is true, else signs in to the account.
        Server.route("v2_2/user/login_with_email", false, request -> {
            String email = email(request);
            String password = request.param("password");
            Account account = Server.state.accounts.get(email);
            if (Boolean.parseBoolean(request.params.get("is_register"))) {
                if (account != null) throw new Server.ApiError(Server.INVALID_PARAMETERS, "This email has an account already");
                account = new Account(Server.state.newUser());
                account.user.nickname = email.substring(0, email.indexOf('@'));
                account.user.contactEmail = email;
                setPassword(account, password);
                Server.state.accounts.put(email, account);
            } else if (account == null) {
                throw new Server.ApiError(EMAIL_NOT_EXIST, "No account found");
            } else if (!MessageDigest.isEqual(account.hash, hash(password, account.salt))) {
                throw new Server.ApiError(WRONG_PASSWORD, "Wrong password");
            }
            account.user.deviceType = request.params.get("device_type");
            return UserApi.session(account.user);
        });

        // A new code replaces the one sent before.
        Server.route("v2_2/user/get_verify_code", false, request -> {
            String email = email(request);
            if (!Server.state.accounts.containsKey(email)) throw new Server.ApiError(EMAIL_NOT_EXIST, "No account found");
            String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
            Server.state.verifyCodes.put(email, code);
            System.out.println("[server] mail to " + email + ": your verification code is " + code);
            return new JSONObject();
        });

        Server.route("v2_2/user/check_verify_code_valid", false, request -> {
            checkCode(request);
            return new JSONObject();
        });

        // The code is used up by the reset.
        Server.route("v2_2/user/reset_user_password", false, request -> {
            String email = checkCode(request);
            setPassword(Server.state.accounts.get(email), request.param("password"));
            Server.state.verifyCodes.remove(email);
            return new JSONObject();
        });
    }

    /** The request's email, lower-cased; one that is not an email address is refused. */
    private static String email(Server.Request request) throws Server.ApiError {
        String email = request.param("email").trim().toLowerCase(Locale.ROOT);
        if (!EMAIL.matcher(email).matches()) throw new Server.ApiError(Server.INVALID_PARAMETERS, "Invalid email address");
        return email;
    }

    /** The email, when the verify_code sent with it is the last one mailed to it. */
    private static String checkCode(Server.Request request) throws Server.ApiError {
        String email = email(request);
        if (!request.param("verify_code").equals(Server.state.verifyCodes.get(email))) {
            throw new Server.ApiError(Server.INVALID_PARAMETERS, "Invalid verification code");
        }
        return email;
    }

    private static void setPassword(Account account, String password) throws Exception {
        if (password.length() < 6) throw new Server.ApiError(Server.INVALID_PARAMETERS, "The password needs at least 6 characters");
        account.salt = new byte[16];
        random.nextBytes(account.salt);
        account.hash = hash(password, account.salt);
    }

    private static byte[] hash(String password, byte[] salt) throws Exception {
        return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
    }
}
