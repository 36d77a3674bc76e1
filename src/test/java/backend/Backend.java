package backend;

import com.velteren.common.config.AcpConfig;
import com.velteren.common.config.FilePathConfig;

import org.junit.rules.TemporaryFolder;

import java.io.File;

/**
 * Starts the backend stand-in on a free port for one test, points the app at it, and gives the
 * app a fresh root folder.
 */
public class Backend extends TemporaryFolder
{
    public BackendServer server;
    public File images;

    @Override
    protected void before() throws Throwable
    {
        super.before();
        images = newFolder("images");
        FilePathConfig.S_mSdRootPath = newFolder("appdata").getPath();
        server = new BackendServer(0, images);
        AcpConfig.S_serverURL = server.url();
        AcpConfig.S_serverScoreURL = server.url();
    }

    @Override
    protected void after()
    {
        server.stop();
        super.after();
    }
}
