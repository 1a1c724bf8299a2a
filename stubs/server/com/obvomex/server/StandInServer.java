/*
 * Stand-in for the app's own back end, which can't be had: a small HTTP server on 127.0.0.1 that
 * does the work of the endpoints the app calls. It stores what is posted and answers from what it
 * holds (Store, loaded from seed.json); it keeps each request's path and query in "requests". The
 * first path segment tells the hosts apart: api/ (the main back end), cms/ (the client's content
 * and configuration, OAuth), analytics/, and a module's own.
 * Each part's endpoints are in a *Routes class of this package, found at start.
 *
 * Alone: mvn -q -B test-compile exec:java -Dexec.mainClass=com.obvomex.server.StandInServer -Dexec.classpathScope=test
 * (port from -Dobvomex.server=http://127.0.0.1:<port>/, else 8765).
 */
package com.obvomex.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.jar.JarEntry;

public final class StandInServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static boolean verbose;

    private final Router router = new Router();
    private HttpServer http;

    /** Starts a server on 127.0.0.1 (port 0: any free one) with every *Routes class installed. */
    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer();
        for (Routes routes : findRoutes()) routes.install(server.router);
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        server.http.createContext("/", server::serve);
        server.http.start();
        // the seed's "{server}" URLs name this server
        System.setProperty("obvomex.server", server.url());
        Store.get();
        return server;
    }

    /** http://127.0.0.1:<port>/ */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        URI setting = URI.create(System.getProperty("obvomex.server", "http://127.0.0.1:8765/"));
        verbose = true;
        StandInServer server = start(setting.getPort() < 0 ? 8765 : setting.getPort());
        System.out.println("Stand-in server at " + server.url() + " (api/, cms/, analytics/); Ctrl-C stops it");
        Thread.currentThread().join();
    }

    private void serve(HttpExchange ex) throws IOException {
        int status;
        Object body;
        try {
            String path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
            String[] segments = path.split("/");
            for (int i = 0; i < segments.length; i++) segments[i] = URLDecoder.decode(segments[i], StandardCharsets.UTF_8);
            List<String> ids = new ArrayList<>();
            // a client that can't send PATCH may send POST with X-HTTP-Method-Override
            String method = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if (method == null || !ex.getRequestMethod().equals("POST")) method = ex.getRequestMethod();
            Router.Route route = router.find(method, segments, ids);
            if (route == null) throw Reply.error(404, "Not found: " + method + " /" + path);
            Req req = new Req(method, String.join("/", segments), ids, ex.getRequestURI().getRawQuery(),
                    ex.getRequestHeaders(), ex.getRequestBody().readAllBytes());
            JsonObject asked = new JsonObject();
            asked.addProperty("_id", UUID.randomUUID().toString());
            asked.addProperty("path", req.path);
            asked.addProperty("query", ex.getRequestURI().getRawQuery());
            req.store.put("requests", asked);
            // the CMS host serves only an app holding an OAuth token (but for the token request itself)
            if (path.startsWith(Router.CMS) && !path.startsWith(Router.CMS + "v3/oauth/") && Auth.oauthOf(req) == null) {
                throw Reply.error(401, "Invalid OAuth access token");
            }
            Object answer = route.handler.handle(req);
            Reply reply = answer instanceof Reply ? (Reply) answer : new Reply(200, answer);
            status = reply.status;
            body = reply.body;
        } catch (Reply reply) {
            status = reply.status;
            body = reply.body;
        } catch (Exception | AssertionError e) {
            e.printStackTrace();
            status = 500;
            body = Reply.error(500, String.valueOf(e)).body;
        }
        boolean page = body instanceof Reply.Page;
        byte[] bytes = (page ? ((Reply.Page) body).html : GSON.toJson(body == null ? new JsonObject() : body)).getBytes(StandardCharsets.UTF_8);
        if (body instanceof Reply.Raw) bytes = ((Reply.Raw) body).data;
        if (verbose) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
        ex.getResponseHeaders().set("Content-Type", page ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        if (body instanceof Reply.Raw) ex.getResponseHeaders().set("Content-Type", ((Reply.Raw) body).contentType);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** An instance of every class of this package named *Routes that implements Routes. */
    private static List<Routes> findRoutes() throws IOException {
        String pkg = StandInServer.class.getPackage().getName();
        String dir = pkg.replace('.', '/');
        TreeSet<String> names = new TreeSet<>();
        Enumeration<URL> roots = StandInServer.class.getClassLoader().getResources(dir);
        while (roots.hasMoreElements()) {
            URL root = roots.nextElement();
            if ("jar".equals(root.getProtocol())) {
                Enumeration<JarEntry> entries = ((JarURLConnection) root.openConnection()).getJarFile().entries();
                while (entries.hasMoreElements()) {
                    String n = entries.nextElement().getName();
                    if (n.startsWith(dir + "/") && n.indexOf('/', dir.length() + 1) < 0) names.add(n.substring(dir.length() + 1));
                }
            } else if ("file".equals(root.getProtocol())) {
                String[] files = new File(URI.create(root.toString())).list();
                if (files != null) names.addAll(List.of(files));
            }
        }
        List<Routes> found = new ArrayList<>();
        for (String n : names) {
            if (!n.endsWith("Routes.class") || n.contains("$") || n.equals("Routes.class")) continue;
            try {
                Class<?> c = Class.forName(pkg + "." + n.substring(0, n.length() - 6), true, StandInServer.class.getClassLoader());
                if (Routes.class.isAssignableFrom(c)) found.add((Routes) c.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(n, e);
            }
        }
        return found;
    }
}
