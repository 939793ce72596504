package app.di;

/**
 * 远程数据源，由 LoginViewModelFactory 交给 RepositoryProvider
 */
public class RemoteDataSource {
}
