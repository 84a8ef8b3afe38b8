/*
 * Runs an embedded HTTP server on Apache HttpCore. The constructor wires response interceptors, an
 * HttpService and a Router that maps the /allator/v1 paths to per-resource handlers, all sharing
 * the Android context. start2 sets running and then blocks the calling thread inside listen, which
 * accepts sockets and gives each one its own thread to serve one request through the shared
 * HttpService. stop, called from another thread, clears running and closes the listening socket so
 * the blocked accept fails and the loop exits. The art and stream routes here are the same
 * templates the model items use for their cover and dataUrl values.
 */
package app.allator.server;

import android.content.Context;
import android.util.Log;

import app.allator.server.handler.DefaultHandler;
import app.allator.server.handler.album.AlbumArtHandler;
import app.allator.server.handler.album.AlbumHandler;
import app.allator.server.handler.album.AlbumTracksHandler;
import app.allator.server.handler.album.AlbumsHandler;
import app.allator.server.handler.artist.ArtistAlbumsHandler;
import app.allator.server.handler.artist.ArtistArtHandler;
import app.allator.server.handler.artist.ArtistHandler;
import app.allator.server.handler.artist.ArtistTracksHandler;
import app.allator.server.handler.artist.ArtistsHandler;
import app.allator.server.handler.playlist.PlaylistArtHandler;
import app.allator.server.handler.playlist.PlaylistHandler;
import app.allator.server.handler.playlist.PlaylistTracksHandler;
import app.allator.server.handler.playlist.PlaylistsHandler;
import app.allator.server.handler.search.SearchAlbumHandler;
import app.allator.server.handler.search.SearchArtistHandler;
import app.allator.server.handler.search.SearchPlaylistHandler;
import app.allator.server.handler.search.SearchTrackHandler;
import app.allator.server.handler.track.TrackArtHandler;
import app.allator.server.handler.track.TrackHandler;
import app.allator.server.handler.track.TrackStreamHandler;
import app.allator.server.handler.track.TracksHandler;
import app.allator.server.handler.user.UserHandler;
import app.allator.server.router.Router;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

import org.apache.http.HttpException;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

/**
 * The MusicServer class is basically a web server
 * It publishes the phone music libraries over HTTP.
 **/
public class MusicServer
{
    /**
     * Volatile because stop writes it on one thread while the accept loop reads it on another.
     */
    public volatile boolean running = false;
    /**
     * Passed straight to ServerSocket, where 0 lets the system pick a free port. This field keeps
     * 0 rather than the port actually chosen.
     */
    public int port = 0;
    /**
     * Set by listen and reset to null when listen returns. stop closes it to unblock accept.
     */
    private ServerSocket serverSocket;
    private Context context = null;
    private BasicHttpProcessor processor = null;
    /**
     * Shared by every connection thread. Each request gets its own BasicHttpContext, so no
     * per-request state passes through this object.
     */
    private HttpService httpService = null;
    private Router router = null;

    /**
     *
     * @param pContext The Android context
     * @param pPort The port the server will listen to
     */
    public MusicServer(Context pContext, int pPort)
    {
        setContext(pContext);
        port = pPort; // get port number to listen to

        // creates the Basic HTTP Processor
        processor = new BasicHttpProcessor();
        // HTTP response interceptors
        processor.addInterceptor(new ResponseDate());
        // ResponseContent sets Content-Length or Transfer-Encoding from the entity, and
        // ResponseConnControl sets the Connection header. Each interceptor runs on every response.
        processor.addInterceptor(new ResponseServer());
        processor.addInterceptor(new ResponseContent());
        processor.addInterceptor(new ResponseConnControl());

        // creates the HTTP Service with the Basic Http Processor
        // DefaultConnectionReuseStrategy reuses the current TCP connection on the server side
        // DefaultHttpResponseFactory creates the response objects
        httpService = new HttpService
        (
            processor,
            new DefaultConnectionReuseStrategy(),
            new DefaultHttpResponseFactory()
        );

        // create the router
        router = new Router();

        // User API
        router.addRoute("/allator/v1/user/", new UserHandler(pContext));

        // Track API
        router.addRoute("/allator/v1/track/{id}/stream", new TrackStreamHandler(pContext));
        // TrackItem builds its cover URL from this same template, so the two strings must change
        // together.
        router.addRoute("/allator/v1/track/{id}/art", new TrackArtHandler(pContext));
        router.addRoute("/allator/v1/track/tracks", new TracksHandler(pContext));
        router.addRoute("/allator/v1/track/", new TrackHandler(pContext));

        // Artist API
        router.addRoute("/allator/v1/artist/{id}/albums", new ArtistAlbumsHandler(pContext));
        router.addRoute("/allator/v1/artist/{id}/tracks", new ArtistTracksHandler(pContext));
        // ArtistItem builds its cover URL from this template.
        router.addRoute("/allator/v1/artist/{id}/art", new ArtistArtHandler(pContext));
        router.addRoute("/allator/v1/artist/artists", new ArtistsHandler(pContext));
        router.addRoute("/allator/v1/artist/", new ArtistHandler(pContext));

        // Album API
        router.addRoute("/allator/v1/album/{id}/tracks", new AlbumTracksHandler(pContext));
        // AlbumItem's cover URL uses this template, as PlaylistItem's uses the playlist art route
        // below.
        router.addRoute("/allator/v1/album/{id}/art", new AlbumArtHandler(pContext));
        router.addRoute("/allator/v1/album/albums", new AlbumsHandler(pContext));
        router.addRoute("/allator/v1/album/", new AlbumHandler(pContext));

        // Playlist API
        router.addRoute("/allator/v1/playlist/{id}/tracks", new PlaylistTracksHandler(pContext));
        router.addRoute("/allator/v1/playlist/{id}/art", new PlaylistArtHandler(pContext));
        router.addRoute("/allator/v1/playlist/playlists", new PlaylistsHandler(pContext));
        router.addRoute("/allator/v1/playlist/", new PlaylistHandler(pContext));

        // Search API
        router.addRoute("/allator/v1/search/track", new SearchTrackHandler(pContext));
        router.addRoute("/allator/v1/search/album", new SearchAlbumHandler(pContext));
        router.addRoute("/allator/v1/search/artist", new SearchArtistHandler(pContext));
        router.addRoute("/allator/v1/search/playlist", new SearchPlaylistHandler(pContext));

        // Default
        router.addRoute("*", new DefaultHandler(pContext));

        // assign router to http service instance
        httpService.setHandlerResolver(router);
    }

    /**
     * Accepts connections until the server is stopped, handling each one in a new thread.
     */
    private void listen()
    {
        // The outer SocketException catch only sees failures outside the loop, such as binding a
        // port already in use. Errors from accept are caught inside the loop.
        try
        {
            // create the server socket
            serverSocket = new ServerSocket(port);
            serverSocket.setReuseAddress(true);
            Log.d("Server", "server start : " + this);

            // running is checked again after each accept returns or throws, which is when stop
            // takes effect.
            while (running)
            {
                try
                {
                    // wait for a client connection
                    final Socket socket = serverSocket.accept();
                    // creates and starts a new thread
                    new Thread()
                    {
                        @Override
                        public void run()
                        {
                            // creates the http connection to communicate with this client
                            DefaultHttpServerConnection conn = new DefaultHttpServerConnection();
                            // handleRequest is called once and the connection is then shut down,
                            // so each accepted socket carries exactly one request.
                            try
                            {
                                // binds the connection to the client socket
                                conn.bind(socket, new BasicHttpParams());
                                // handle the request from that socket
                                httpService.handleRequest(conn, new BasicHttpContext());
                            }
                            catch (HttpException e) { e.printStackTrace(); }
                            catch (IOException e) { e.printStackTrace(); }
                            finally
                            {
                                // shutdown the connection once the request is handled
                                try { conn.shutdown(); }
                                catch (IOException e) { e.printStackTrace(); }
                            }
                        }
                    }.start();

                }
                catch (IOException e) { e.printStackTrace(); }
            }
            // Reached after the loop ends. The socket is normally already closed by stop, and
            // closing it again does nothing.
            serverSocket.close();
        }
        catch (SocketException e) { e.printStackTrace(); }
        catch (IOException e) { e.printStackTrace(); }
        finally { serverSocket = null; }
        // Logged whether the loop ended normally or on an exception, after finally has cleared
        // serverSocket.
        Log.d("Server", "server stop : " + this);
    }

    /**
     * Sets the Android context.
     */
    public void setContext(Context context)
    {
        this.context = context;
    }

    /**
     * Blocks until stop, because listen runs on the caller's thread, so call this from a
     * background thread.
     */
    public void start2()
    {
        Log.d("Server", "startServer");
        running = true;
        listen();
    }

    /**
     * Closing the socket makes a blocked accept throw SocketException, which the loop catches
     * before seeing running false and exiting. If listen has not yet created the socket, only the
     * flag changes, and listen then skips the loop.
     */
    public void stop()
    {
        Log.d("Server", "stopServer");
        running = false;
        if (serverSocket != null)
        {
            Log.d("Server", "server should stop : " + this);
            try { serverSocket.close(); }
            catch (IOException e) { e.printStackTrace(); }
        }
        Log.d("Server", "server stop (2) : " + this);
    }
}
