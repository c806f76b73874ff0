package app.logging

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import com.dx.show.core.base.ui.BaseVmActivity
import com.dx.show.core.base.ui.BaseVmFragment
import com.dx.show.core.base.vm.BaseViewModel
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * 创建绑定并执行回调   子类递归父类
 *
 * 该方法主要用于通过反射创建绑定对象
 * 它通过分析当前对象或其父类的泛型参数信息来实现
 *
 * @param any 带有ViewBinding泛型参数的对象，例如Activity/Fragment
 * @param block 之后执行的方法，是建立绑定对象的回调方法
 * @return 返回值主要用于后续方法使用 对创建出来的viewbinding进行操作
 */
private fun <VB : ViewBinding> createBinding(any: Any, block: (Class<VB>) -> VB): VB {
    // 初始化
    var superClass: Type? = any.javaClass.genericSuperclass
    // superClass always holds the generic form of clazz, so each pass reads the type arguments a
    // class passes up to its parent, walking every level up to Object.
    var clazz: Class<*>? = any.javaClass.superclass

    // 遍历父类链，寻找泛型参数
    while (clazz != null) {
        if (superClass is ParameterizedType){
            try {
                // 反射寻找ViewBinding泛型参数
                //将会遍历每个父类实例对象的类信息
                //如果父类实例对象传入到 viewBinding = inflateBinding()  会自动推导父类绑定的泛型具体类型
                for (type in superClass.actualTypeArguments) {
                    // Only concrete Class arguments count. A type variable left open at this level
                    // is skipped so the search goes on to the ancestor that fixes it. The first
                    // ViewBinding argument wins.
                    if (type is Class<*> && ViewBinding::class.java.isAssignableFrom(type)) {
                        // If block throws NoSuchMethodException or ClassCastException, the search
                        // moves on to the next superclass. InvocationTargetException is unwrapped,
                        // so the inflate method's own exception reaches the caller.
                        return block(type as Class<VB>)
                    }
                }
            }catch (e: NoSuchMethodException) {
                //如果没有找到相应的函数
            }catch (e: ClassCastException) {
                // 如果类转换失败
            }catch (e: InvocationTargetException) {
                // 如果方法调用失败则抛出目标异常
                throw e.targetException
            }
        }
        // 继续向上遍历父类
        superClass = clazz.genericSuperclass
        clazz = clazz.superclass
    }
    // 如果没有找到ViewBinding泛型参数，则抛出异常
    throw IllegalArgumentException("没有找到ViewBinding泛型")
}

/**
 * 根据第一个泛型参数创建ViewModel
 */
fun <VM : BaseViewModel> BaseVmActivity<VM>.createViewModel(): VM {
    // 获取泛型父类
    val type = javaClass.genericSuperclass as ParameterizedType
    // 获取class类型
    val vmClass =  type.actualTypeArguments[0] as Class<VM>
    //创建viewModel
    return ViewModelProvider(this).get(vmClass)
}

/**
 * 根据第一个泛型参数创建ViewModel
 */
fun <VM : BaseViewModel> BaseVmFragment<VM>.createViewModel(): VM {
    // 获取父类的泛型  ParameterizedType参数化类型
    val type = javaClass.genericSuperclass as ParameterizedType
    // 获取泛型的class
    val vmClass = type.actualTypeArguments[0] as Class<VM>
    // 创建viewModel
    return ViewModelProvider(this).get(vmClass)
}

/**
 * activity创建绑定
 * 子类泛型--》父类--》父类泛型
 *
 * 注意必须要传入的是inflate才能与之关联
 */
fun <VB : ViewBinding> AppCompatActivity.inflateBinding(): VB {
    // 创建VB类的实例对象
    // 由于是泛型不能直接去反射创建VB的实例对象
    // 如果是泛型创建Class<VB>类获取类的函数inflate构造函数VB

    // 反射调用inflate(LayoutInflater)得到vb对象
    val vb = createBinding(this) { clazz: Class<VB> ->
        clazz.getMethod("inflate", LayoutInflater::class.java).invoke(null, layoutInflater) as VB
    }
    // 如果绑定是ViewDataBinding为其设置生命周期
    if (vb is ViewDataBinding) {
        // Data binding expressions that observe LiveData only update once a lifecycle owner is
        // set.
        vb.setLifecycleOwner(this)
    }
    //返回
    return vb as VB
}

/**
 * fragment创建绑定
 */
fun <VB : ViewBinding> Fragment.inflateBinding(
    layoutInflater: LayoutInflater,
    container: ViewGroup?,
    attachToRoot: Boolean
): VB {
    // 泛型父类传入要绑定的类
    // 反射调用inflate(LayoutInflater, ViewGroup, boolean)得到vb对象
    val vb = createBinding(this) { clazz: Class<VB> ->
        clazz.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.java)
            .invoke(null, layoutInflater, container, attachToRoot) as VB
    }
    // 如果绑定是ViewDataBinding为其设置视图的生命周期
    if (vb is ViewDataBinding) {
        // This uses the view's lifecycle rather than the fragment's, so observers stop at
        // onDestroyView while the fragment itself may live on.
        vb.setLifecycleOwner(viewLifecycleOwner)
    }
    return vb as VB
}

/** The activity's view model, of the type named by its first type argument. */
fun <VM : BaseViewModel> createActivityViewModel(activity: BaseVmActivity<VM>): VM = activity.createViewModel()

/** The fragment's view model, of the type named by its first type argument. */
fun <VM : BaseViewModel> BaseVmFragment<VM>.createFragmentViewModel(): VM {
    val type = javaClass.genericSuperclass as ParameterizedType
    @Suppress("UNCHECKED_CAST")
    val vmClass = type.actualTypeArguments[0] as Class<VM>
    return ViewModelProvider(this).get(vmClass)
}

/** The activity's binding, of the ViewBinding type among its type arguments. */
fun <VB : ViewBinding> inflateActivityBinding(activity: AppCompatActivity): VB = activity.inflateBinding()

/** The fragment's binding, of the ViewBinding type among its type arguments. */
fun <VB : ViewBinding> inflateFragmentBinding(
    fragment: Fragment,
    inflater: LayoutInflater,
    container: ViewGroup?,
    attachToRoot: Boolean,
): VB = fragment.inflateBinding(inflater, container, attachToRoot)
