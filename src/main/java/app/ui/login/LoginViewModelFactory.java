/*
 * Builds LoginViewModel instances for ViewModelProvider, supplying the shared RepositoryProvider.
 */
package app.ui.login;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.di.RemoteDataSource;
import app.di.RepositoryProvider;

public class LoginViewModelFactory implements ViewModelProvider.Factory {
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        if(modelClass.isAssignableFrom(LoginViewModel.class)){
            // A new RemoteDataSource is built on each call, but after the first call getInstance
            // returns the existing provider and ignores it.
            return (T)new LoginViewModel(RepositoryProvider.getInstance(new RemoteDataSource()));
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
