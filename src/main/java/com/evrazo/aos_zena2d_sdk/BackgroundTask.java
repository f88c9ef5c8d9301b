package com.evrazo.aos_zena2d_sdk;

/**
 * onPreExecute runs on the caller's thread before the daemon thread starts; onPostExecute runs on
 * that background thread, not the UI thread.
 */
public abstract class BackgroundTask<T1, T2> implements Runnable {

    T1 param;
    T2 result;

    //호출 할 때 param 과 필요한 부분을 설정
    public final void execute(T1 param)
    {
        this.param = param;

        onPreExecute();
        Thread thread = new Thread(this);
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void run() {
        //백그라운드 연산 실행
        result = doInBackground(param);

        //결과 처리 실행
        onPostExecute(result);
    }
    protected abstract void onPreExecute();			    //실행 전 처리 (호출한 스레드)
    protected abstract T2 doInBackground(T1 param);		//백그라운드 로직 처리
    protected abstract void onPostExecute(T2 result);   //결과 처리 (백그라운드 스레드에서 호출)

}
