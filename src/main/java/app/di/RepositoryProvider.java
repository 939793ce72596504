/*
 * Keeps one shared RepositoryProvider in a static volatile field, creating it lazily on the first
 * getInstance call and returning it on later calls.
 */
package app.di;

/**
 * 用于提供服务，如远程数据
 */
public class RepositoryProvider {
    public volatile static RepositoryProvider instance;

    /**
     * Only the first call's data source reaches the constructor; later calls return the stored
     * instance and ignore their argument.
     */
    public static RepositoryProvider getInstance(RemoteDataSource remoteDataSource){
        if (instance==null){
            instance = new RepositoryProvider(remoteDataSource);
        }
        return instance;
    }
    public RepositoryProvider(RemoteDataSource remoteDataSource) {

    }
}
