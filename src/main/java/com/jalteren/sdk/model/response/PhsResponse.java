/*
 * Response entity for PHS uploads, with an Object payload type.
 */
package com.jalteren.sdk.model.response;

import com.jalteren.sdk.model.JsonRestEntityBase;

public class PhsResponse extends JsonRestEntityBase<Object>
{
}
