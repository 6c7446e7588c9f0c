/*
 * Prepares and runs one in-process server per test. The constructor reserves a free port and
 * writes the properties, conf and users files under home/conf. start then boots DeployServer on
 * that folder, and call sends authenticated XML requests to it over HTTP. stop shuts it down, so
 * call and stop need start first.
 */
package com.torrotro.deployit;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The server started in-process, on a free port, with its settings, repository and work dir in its own folder.
 */
public class TestServer {

    public final File home;
    public final int port;
    /**
     * Public so that tests can watch whether the server has shut down.
     */
    public AnnotationConfigApplicationContext context;
    private DeployServer server;

    public TestServer(File home, boolean forceUpgrades) throws IOException {
        this.home = home;
        // Port 0 lets the system pick a free port; the socket closes right away so the server can
        // bind that port itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        File conf = new File(home, "conf");
        conf.mkdirs();
        // The admin password here is "admin", which matches call sending the user name as the
        // password.
        write(new File(conf, "deployit.properties"), "http.port=" + port + "\nadmin.password=admin\nrepository.dir=" + new File(home, "repository")
                + "\nwork.dir=" + new File(home, "work") + "\n");
        // upgrade.force comes from the constructor flag, and the users file path points the
        // sign-in setup at the file written below.
        write(new File(conf, "deployit.conf"), "deploy { server.url = \"http://localhost:" + port + "/deployit\", upgrade.force = " + forceUpgrades
                + ", convertible-types = [\"file.File\"], crowd.users-file = \"" + new File(conf, "users.properties") + "\" }\n");
        // Each user's password is the first value after the name, equal to the name as call
        // expects; ops also gets ROLE_ADMIN.
        write(new File(conf, "users.properties"), "deployer = deployer, deployers\nops = ops, ROLE_ADMIN\n");
    }

    private static void write(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Returns this so a test can construct and start the server in one expression.
     */
    public TestServer start() {
        server = new DeployServer();
        context = server.start(new File(home, "conf"));
        return this;
    }

    public void stop() {
        server.stop();
    }

    /**
     * Calls the API as the given user (password = name, "admin" for admin) with an optional XML body.
     */
    public HttpResponse<String> call(String method, String path, String user, String body) throws IOException, InterruptedException {
        // Basic credentials are Base64 of "user:user".
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/deployit/" + path))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":" + user).getBytes(StandardCharsets.UTF_8)))
                .header("Content-Type", "application/xml")
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body))
                .build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
    }
}
