/*
 * Builds a callback object that fetches a file list from a URL, turns each entry into a session
 * and loads one session's document. Setters configure the builder, and build() makes a
 * RequestCallbacks that reads the builder's fields live. start() hands the URL to UrlLoader. Its
 * onListLoaded converts the FileEntry list, reports it to the success listener, picks a start
 * index and loads that item on a new thread.
 */
package unnamed;

import android.app.Activity;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

public class RequestBuilders {
    /**
     * The url and filename are stored as given and passed to UrlLoader when start() runs.
     */
    public static RequestBuilder create(String url, String filename) {
        return new RequestBuilder(url, filename);
    }

    public static class RequestBuilder {

        private String url;
        private String fileName;
        private String mimeType;
        private ListListener successListener;
        private ErrorListener errorListener;

        private RequestBuilder(String url, String fileName) {
            this.url = url;
            this.fileName = fileName;
        }

        public RequestBuilder setErrorListener(ErrorListener listener) {
            this.errorListener = listener;
            return this;
        }

        public RequestBuilder setSuccessListener(ListListener successListener) {
            this.successListener = successListener;
            return this;
        }

        /**
         * Names the entry to start from; it is cleared after the first list load, so any later
         * list starts at index 0.
         */
        public RequestBuilder setTargetName(String targetName) {
            this.targetName=targetName;
            return this;
        }

        public RequestBuilder setMimeType(String mimeType) {
            this.mimeType=mimeType;
            return this;
        }

        /**
         * Call start first: it sets the activity that every document load and error view uses.
         */
        public class RequestCallbacks implements UrlLoader.FileListListener, ChirashiDocument.Callback{

            /**
             * The last scheduled load; retry() reruns it, so load() or startFrom() must have set
             * it first.
             */
            private Runnable it;
            private Activity activity;

            /**
             * The runnable is kept so retry() reloads this same item. This first load runs on the
             * caller's thread; retried loads run on new threads.
             */
            public void load(final SessionInfo2 df) {
                it=new Runnable() {
                    @Override
                    public void run() {
                        executeTask(df);
                    }
                };
                executeTask(df);
            }

            /**
             * Exceptions thrown synchronously by load() reach the error listener directly,
             * skipping the item-listener step that onError adds.
             */
            private void executeTask(SessionInfo2 df) {
                ChirashiDocument clz=new ChirashiDocument(activity,this,df);
                try{
                    clz.load();
                }catch (Exception e){
                    if(errorListener!=null){
                        errorListener.onError(clz,df,e);
                    }
                }
            }

            @Override
            public void onError(ChirashiDocument clasz, SessionInfo2 userChirashiInf, Exception e) {
                if(errorListener!=null){
                    errorListener.onError(clasz,userChirashiInf,e);
                }
                if(itemListener!=null){
                    ChirashiView chirashiView=new ChirashiView(activity,clasz,0);
                    itemListener.onItem(chirashiView);
                }
            }

            @Override
            public void onListLoaded(ArrayList<FileEntry> DocItems, ArrayList<ResultEntry> results, Exception exp) {
                if(exp!=null){
                    if(successListener!=null){
                        successListener.onListLoaded(null,DocItems,results,exp);
                    }
                    return;
                }
                List<SessionInfo2> ul=new ArrayList<>();
                for(FileEntry e:DocItems){
                    // Sessions keep the order of DocItems, so an index into ul matches the file
                    // list.
                    ul.add(new SessionInfo2().fromFileEntry(e));
                }
                if(successListener!=null){
                    successListener.onListLoaded(ul,DocItems,results,exp);
                }
                // start from the entry matching targetName, if one was set
                int programm = 0;
                if(targetName!=null){
                    for(SessionInfo2 sd : ul){
                        if(targetName.equals(sd.name)){
                            // Example: if the second session's name equals targetName, programm
                            // becomes 1; with no match it stays 0.
                            programm=ul.indexOf(sd);
                            break;
                        }
                    }
                    targetName=null;
                }
                startFrom(ul,programm);
            }

            /**
             * An empty list is reported as an error with null document and session. Otherwise the
             * chosen item loads on a new thread, and the runnable is kept for retry().
             */
            private void startFrom(final List<SessionInfo2> ul, final int programm) {
                if(ul.size()==0){
                    if(errorListener!=null){
                        errorListener.onError(null,null,new Exception("リストが存在しません"));
                    }
                    return;
                }
                it = new Runnable() {
                    @Override
                    public void run(){
                        SessionInfo2 df=ul.get(programm);
                        executeTask(df);
                    }
                };
                new Thread(it).start();
            }

            /**
             * Must run before load() or any list callback, since documents and views need the
             * activity; a malformed URL goes to the success listener with all data null, not to
             * the error listener.
             */
            public void start(Activity a) {
                activity = a;
                UrlLoader e=new UrlLoader(a, this,0,fileName,mimeType);
                try {
                    e.load(url);
                } catch (MalformedURLException ex) {
                    DebugLog2.logThrowable(ex);
                    if(successListener!=null){
                        successListener.onListLoaded(null,null,null,ex);
                    }
                }
            }

            public void retry() {
                // Does nothing until a load has been scheduled; each call starts another thread
                // running the same item.
                if(it!=null){
                    new Thread(it).start();
                }
            }
        }

        private String targetName;

        private ItemListener itemListener;

        public RequestCallbacks build() {
            return this.new RequestCallbacks();
        }
    }

    public interface ItemListener {
        void onItem(ChirashiView view);
    }

    /**
     * cast is null whenever ex is non-null, and DocItems and results may then be null too.
     */
    public interface ListListener {
        void onListLoaded(List<SessionInfo2> cast, ArrayList<FileEntry> DocItems, ArrayList<ResultEntry> results, Exception ex);
    }

    /**
     * doc and s are both null when the file list is empty.
     */
    public interface ErrorListener {
        void onError(ChirashiDocument doc, SessionInfo2 s, Exception e);
    }
}
