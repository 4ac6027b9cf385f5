package com.telmerex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the planner's web server: the part of it that the app calls, on 127.0.0.1. It keeps
 * its schedule in stubs/schedule.tsv and its sessions in memory. POST /api/account/signin with
 * email=... sets the session cookie; GET /api/widget/androidinfo and /api/widget/androidlistitems
 * answer the widget from the signed-in user's schedule; GET /api/schedule/ping answers.
 *
 * <p>Run: java stubs/java/com/telmerex/stubs/PlannerServer.java [port] (default 8085, or PORT).
 */
public class PlannerServer {
  public static final String SESSION_COOKIE = "session";
  private static final DateTimeFormatter HEADER_DATE = DateTimeFormatter.ofPattern("EEE, dd", Locale.US);
  private static final DateTimeFormatter DIVIDER_DATE = DateTimeFormatter.ofPattern("EEEE, MMM d", Locale.US);
  private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("h:mm a", Locale.US);

  private final HttpServer server;
  private final List<String[]> schedule = new ArrayList<>();
  private final Map<String, String> sessions = new ConcurrentHashMap<>();
  private final SecureRandom random = new SecureRandom();

  public PlannerServer(int port, Path data) throws IOException {
    for (String line : Files.readAllLines(data)) {
      if (!line.isBlank() && !line.startsWith("#")) {
        schedule.add(line.split("\t"));
      }
    }
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/api/account/signin", this::signIn);
    server.createContext("/api/widget/androidinfo", this::widgetInfo);
    server.createContext("/api/widget/androidlistitems", this::widgetListItems);
    server.createContext("/api/schedule/ping", exchange -> send(exchange, 200, "{\"now\":\"" + java.time.Instant.now() + "\"}"));
    server.start();
  }

  public static void main(String[] args) throws IOException {
    String port = args.length > 0 ? args[0] : System.getenv().getOrDefault("PORT", "8085");
    var server = new PlannerServer(Integer.parseInt(port), Path.of("stubs/schedule.tsv"));
    System.out.println("planner stand-in listening on " + server.url());
  }

  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  /** Signs the user in as the web app's page would, and gives the session cookie it set. */
  public String signIn(String email) throws IOException, InterruptedException {
    var request = java.net.http.HttpRequest.newBuilder(java.net.URI.create(url() + "/api/account/signin"))
        .POST(java.net.http.HttpRequest.BodyPublishers.ofString("email=" + email)).build();
    var response = java.net.http.HttpClient.newHttpClient().send(request, java.net.http.HttpResponse.BodyHandlers.discarding());
    var cookie = response.headers().firstValue("Set-Cookie");
    if (response.statusCode() != 200 || cookie.isEmpty()) {
      throw new IOException("sign-in refused for " + email);
    }
    return cookie.get().split(";")[0];
  }

  public void stop() {
    server.stop(0);
  }

  private void signIn(HttpExchange exchange) throws IOException {
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    String email = "";
    for (String pair : body.split("&")) {
      if (pair.startsWith("email=")) {
        email = URLDecoder.decode(pair.substring(6), StandardCharsets.UTF_8);
      }
    }
    if (!"POST".equals(exchange.getRequestMethod()) || !knows(email)) {
      send(exchange, 401, "{\"error\":\"unknown user\"}");
      return;
    }
    byte[] bytes = new byte[16];
    random.nextBytes(bytes);
    String session = String.format("%032x", new java.math.BigInteger(1, bytes));
    sessions.put(session, email);
    exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/; HttpOnly");
    send(exchange, 200, "{\"email\":" + quote(email) + "}");
  }

  private void widgetInfo(HttpExchange exchange) throws IOException {
    LocalDate today = LocalDate.now();
    send(exchange, 200, "{\"isAuthenticated\":" + (user(exchange) != null)
        + ",\"date\":" + quote(today.format(HEADER_DATE))
        + ",\"plusButtonPath\":" + quote("/app/new?date=" + today) + "}");
  }

  private void widgetListItems(HttpExchange exchange) throws IOException {
    String user = user(exchange);
    if (user == null) {
      send(exchange, 401, "{\"error\":\"not signed in\"}");
      return;
    }
    LocalDate today = LocalDate.now();
    List<String[]> coming = new ArrayList<>();
    for (String[] item : schedule) {
      if (item[0].equals(user) && Integer.parseInt(item[1]) >= 0) {
        coming.add(item);
      }
    }
    coming.sort((a, b) -> (Integer.parseInt(a[1]) - Integer.parseInt(b[1])) * 10000 + a[2].compareTo(b[2]));
    List<String> rows = new ArrayList<>();
    String day = null;
    for (String[] item : coming) {
      if (!item[1].equals(day)) {
        day = item[1];
        rows.add("{\"date\":" + quote(today.plusDays(Integer.parseInt(day)).format(DIVIDER_DATE)) + "}");
      }
      rows.add("{\"title\":" + quote(item[4])
          + ",\"timeString\":" + quote(LocalTime.parse(item[2]).format(TIME) + " - " + LocalTime.parse(item[3]).format(TIME))
          + ",\"calendarColor\":" + quote(item[5]) + ",\"backgroundColor\":" + quote(item[6])
          + ",\"textColor\":" + quote(item[7]) + ",\"path\":" + quote("/app/item/" + schedule.indexOf(item)) + "}");
    }
    send(exchange, 200, "[" + String.join(",", rows) + "]");
  }

  private boolean knows(String email) {
    return schedule.stream().anyMatch(item -> item[0].equals(email));
  }

  /** The signed-in user of the request's session cookie, or null. */
  private String user(HttpExchange exchange) {
    Map<String, String> cookies = new HashMap<>();
    for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
      for (String cookie : header.split(";")) {
        String[] parts = cookie.trim().split("=", 2);
        if (parts.length == 2) {
          cookies.put(parts[0], parts[1]);
        }
      }
    }
    String session = cookies.get(SESSION_COOKIE);
    return session == null ? null : sessions.get(session);
  }

  private static String quote(String text) {
    return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
  }

  private static void send(HttpExchange exchange, int status, String json) throws IOException {
    byte[] body = json.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    exchange.sendResponseHeaders(status, body.length);
    exchange.getResponseBody().write(body);
    exchange.close();
  }
}
