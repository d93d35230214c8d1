/*
 * Runs one score-server HTTP exchange on its own thread. Mode 0 fetches the top-ten list and
 * passes the text to MenuScreen.parseTopScores, and mode 1 sends MenuScreen.playerName and
 * MenuScreen.scoreSlot as query parameters. Any other mode does nothing. The server base comes
 * from the Score-Server application property. The connection and stream are static fields, so
 * closeStreams and any concurrently running task see the same ones, and each branch closes and
 * nulls them in its finally block.
 */
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HighScoreTask extends Thread
{
	//0 retrieves the score list, 1 submits a score
    int mode;

    //Connection to the score server
    static HttpConnection httpconn;

    //Stream for reading the score list
    static InputStream inputStream;

    public HighScoreTask(int mode)
    {
        this.mode = mode;
    }

    public final void run()
    {
        switch(mode)
        {
            case 0: //Retrieve scores
                String high = "";
                try
                {
                    httpconn=(HttpConnection)Connector.open(GameCanvas.midlet.getAppProperty("Score-Server")+"/wapsite/ShowScore.asp?game=OrbitalCommand&series=80&top=10");
                    inputStream=httpconn.openInputStream();

                    httpconn.getType();
                    // HttpConnection reports -1 when the length is unknown, which sends the read
                    // into the second branch.
                    int len=(int)httpconn.getLength();
                    int rc=httpconn.getResponseCode();
                    // A non-200 status jumps to the catch below, which clears the MenuScreen
                    // loading flags.
                    if (rc!=HttpConnection.HTTP_OK)
                    {
                        throw new Exception("Cannot connect ... "+rc);
                    }

                    if(len>0)
                    {
                        //Read up to the announced number of bytes as they arrive
                        int data=0;
                        int count=0;
                        // Stops after len bytes or at end of stream, whichever comes first; each
                        // byte becomes one char, so multi-byte characters arrive split.
                        while(count<len && (data=inputStream.read()) !=-1)
                        {
                            high+=(char)data;
                            count++;
                        }
                    }else
                    {
                        //Length unknown: read until end of stream
                        int data=0;
                        while((data=inputStream.read()) !=-1)
                        high+=(char)data;
                    }

                    if(high!=null)
                    {
                        MenuScreen.parseTopScores(high);
                    }
			
                }catch(Exception e)
                {
                    //If high score was not parsed then ensure that each flag that was changed is reset
                    MenuScreen.scoreRequested = false;
                    MenuScreen.scoresLoaded = false;
                    MenuScreen.scoreThreadStarted = false;

                } finally
                {
                    // The stream is closed before its connection, and both are nulled so that
                    // later runs and closeStreams do not close them again.
                    try
                    {
                        if(inputStream!=null){
                            inputStream.close();
                            inputStream=null;
                        }
                        if(httpconn!=null){
                            httpconn.close();
                            httpconn=null;
                        }

                    }catch(Exception e){}

                }

            break;
            case 1: //Submit scores
                try
                {
                    // The name and score are appended to the query string exactly as they are
                    // stored.
                    String url=GameCanvas.midlet.getAppProperty("Score-Server")+"/wapsite/SubmitScore.asp?game=OrbitalCommand&name="+MenuScreen.playerName+"&score="+MenuScreen.scoreSlot+"&series=80";

                    // Any failure here is swallowed and no MenuScreen flag is touched, so a submit
                    // gives no feedback either way.
                    httpconn=(HttpConnection)Connector.open(url);
                    //Send the request to server
                    httpconn.getResponseCode();
                }catch(Exception e)
                {
                } finally
                {
                    try
                    {
                        if(httpconn!=null){
                           httpconn.close();
                           httpconn=null;
                        }

                    }catch(Exception e){}
                }
            break;
        }
    }

    /**
     * Both closes share one try, so if the stream is already null or fails to close, the
     * connection is left open and its field is not cleared.
     */
    final static void closeStreams()
    {
        try
        {
            inputStream.close();
            inputStream=null;
            httpconn.close();
            httpconn=null;

        } catch(Exception e){}
    }
}
