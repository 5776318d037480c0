/*
 * Adapts ConfirmFamilyAgentService to the UseCase form, passing the parameters and the Either
 * callback straight through to its request.
 */
package com.bralefen.me.anchor.family

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.me.anchor.family.entity.ConfirmFamilyAgentEntity

class ConfirmFamilyAgentUseCase :
    UseCase<ConfirmFamilyAgentEntity, ConfirmFamilyAgentService.Param>() {

    /**
     * Outcome posted by the view model: Success carries the uid from the response entity, and
     * Failed carries the failure.
     */
    sealed class ConfirmResult {
        data class Success(val uid: String) : ConfirmResult()
        data class Failed(val failure: Failure) : ConfirmResult()
    }

    override fun run(
        params: ConfirmFamilyAgentService.Param,
        onResult: (Either<Failure, ConfirmFamilyAgentEntity>) -> Unit
    ) {
        ConfirmFamilyAgentService.request(params, onResult)
    }
}
