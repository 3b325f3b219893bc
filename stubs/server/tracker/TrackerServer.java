/*
 * Stand-in for the tracker server at http://tracker.example:81, which can't be had here. It keeps
 * accounts, their devices and the devices' last positions in memory and answers the app's four
 * requests from that state, in the words that the app looks for. Tests and the start example run
 * it on 127.0.0.1:81, which the hosts file handed to the test JVM names for tracker.example.
 */
package tracker;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class TrackerServer {

    static final long FIVE_MINUTES = 5 * 60 * 1000;

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, Map<String, String>> devices = new HashMap<>();
    private final Map<String, Long> lastAdded = new HashMap<>();
    private final Map<String, String> positions = new HashMap<>();
    private HttpServer server;

    public TrackerServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] answer = answer(exchange.getRequestURI().getPath(), form(body)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] nameValue = pair.split("=", 2);
            form.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        return form;
    }

    public synchronized String answer(String path, Map<String, String> form) {
        String imei = form.get("imei");
        switch (path) {
            case "/registro":
                return register(form.get("account"), form.get("pass1"), imei, form.get("nick"));
            case "/pasem":
                return accountPage(form.get("nombre"), form.get("apellido"));
            case "/addequip2":
                return addDevice(form.get("account"), form.get("pass1"), imei, form.get("nick"));
            case "/posicion":
                return recordPosition(imei, form.get("lat"), form.get("lon"));
            default:
                return "No such page";
        }
    }

    private String register(String account, String password, String imei, String nick) {
        if (!account.matches("[A-Za-z0-9]{3,}") || !nick.matches("[A-Za-z0-9]+")) {
            return "Account and nickname take letters and digits only, account min 3 chars";
        }
        if (passwords.containsKey(account)) {
            return "Account name already exists";
        }
        if (recent(imei)) {
            return "This device made an account less than 5 minutes ago";
        }
        passwords.put(account, password);
        devices.put(account, new LinkedHashMap<>());
        add(account, imei, nick);
        return "Register succesful!";
    }

    private String accountPage(String account, String password) {
        if (!password.equals(passwords.get(account))) {
            return "Invalid user data";
        }
        StringBuilder page = new StringBuilder("Account " + account + "\nGeocercas: none");
        devices.get(account).forEach((imei, nick) ->
                page.append("\n").append(nick).append(" (").append(imei).append("): ")
                        .append(positions.getOrDefault(imei, "no position yet")));
        return page.toString();
    }

    private String addDevice(String account, String password, String imei, String nick) {
        if (!password.equals(passwords.get(account))) {
            return "Invalid user data";
        }
        if (devices.get(account).containsKey(imei)) {
            return "imei exist";
        }
        if (recent(imei)) {
            return "Device added to an account just now: wait 5 minutes";
        }
        add(account, imei, nick);
        return "Register succesful!";
    }

    private String recordPosition(String imei, String lat, String lon) {
        for (Map<String, String> accountDevices : devices.values()) {
            if (accountDevices.containsKey(imei)) {
                positions.put(imei, lat + "," + lon);
                System.out.println("Position of " + imei + ": " + lat + "," + lon);
                return "Position saved";
            }
        }
        return "Unknown device";
    }

    private boolean recent(String imei) {
        Long added = lastAdded.get(imei);
        return added != null && System.currentTimeMillis() - added < FIVE_MINUTES;
    }

    private void add(String account, String imei, String nick) {
        devices.get(account).put(imei, nick);
        lastAdded.put(imei, System.currentTimeMillis());
    }
}
