/*
 * Boots a complete server from a settings folder and drives repository, search and file code
 * directly through its beans, as an admin on the current thread. Three configuration items are
 * built in memory, then stored and reloaded in one call. The reloaded derived file is then written
 * out into a per-run work dir. The server is stopped on every exit path, including failures.
 */
import com.torrotro.deployit.DeployServer;
import com.torrotro.deployit.core.rest.api.SearchParametersFactory;
import com.torrotro.deployit.core.rest.resteasy.WorkdirHolder;
import com.torrotro.deployit.core.rest.util.RepositoryHelper;
import com.torrotro.deployit.io.DerivedArtifactFile;
import com.torrotro.deployit.plugin.api.udm.Application;
import com.torrotro.deployit.plugin.api.udm.ConfigurationItem;
import com.torrotro.deployit.plugin.file.DerivedFile;
import com.torrotro.deployit.plugin.file.File;
import com.torrotro.overthere.local.LocalFile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import org.springframework.context.ApplicationContext;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Calls the library on configuration items it creates, with the beans of a started server (settings folder as argument).
 */
public class LibraryExample {

    public static void main(String[] args) throws Exception {
        DeployServer server = new DeployServer();
        // With no argument the settings folder is conf, relative to the working directory, the
        // same default that DeployServer.main uses.
        ApplicationContext context = server.start(new java.io.File(args.length > 0 ? args[0] : "conf"));
        try {
            // Spring Security keeps this authentication per thread by default, so the repository
            // calls below, made on this thread, run as admin with ROLE_ADMIN.
            SecurityContextHolder.getContext().setAuthentication(
                    new UsernamePasswordAuthenticationToken("admin", null, AuthorityUtils.createAuthorityList("ROLE_ADMIN")));
            Path source = Files.createTempDirectory("example").resolve("app.properties");
            // The source file holds one placeholder, url, which the derived file below fills in.
            Files.writeString(source, "url={{url}}\n");

            Application application = new Application();
            application.setId("Applications/example");
            File file = new File();
            file.setId("Applications/example/config");
            file.setFile(LocalFile.from(source.toFile()));
            file.setChecksum("1");
            DerivedFile derived = new DerivedFile();
            derived.setId("Applications/example/config-derived");
            derived.setSourceArtifact(file);
            derived.getPlaceholders().put("url", "http://example.org");

            List<ConfigurationItem> stored = context.getBean(RepositoryHelper.class)
                    .createOrUpdateAndReloadCis(List.of(application, file, derived), Optional.empty());
            System.out.println("Stored and reloaded: " + stored);

            System.out.println("Candidates of sourceArtifact: type " + SearchParametersFactory
                    .createSearchParamsForCandidateValues("sourceArtifact", null, null, 1, 10, derived).getType());

            WorkdirHolder.initWorkdir("example");
            LocalFile target = WorkdirHolder.get().newFile("app.properties");
            // The cast expects the reloaded list to keep the input order, with the derived file
            // third.
            new DerivedArtifactFile((DerivedFile) stored.get(2)).copyTo(target);
            System.out.println(target.getPath() + ": " + Files.readString(target.getFile().toPath()));
            WorkdirHolder.clear();
        } finally {
            server.stop();
        }
    }
}
